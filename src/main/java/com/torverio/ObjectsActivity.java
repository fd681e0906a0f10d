/*
 * Searches for objects by the console number and object name passed in the launching intent, and
 * lists every match. onCreate sets up the list view backed by objectArrayList and calls loadData,
 * which checks connectivity before calling rfSearch. rfSearch empties the list and sends the
 * query. On success it flattens the reply's nested client, contract and object maps into
 * objectArrayList. An empty result brings up a dialog that closes the screen, while server errors
 * and transport failures are shown as messages. The running call is held in searchCall so
 * onDestroy can cancel it.
 */
package com.torverio;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.rf.RFClient;
import com.torverio.rf.RFContract;
import com.torverio.rf.RFObject;
import com.torverio.rf.RFSearchData;
import com.torverio.rv.RVAdapterObjects;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectsActivity extends rcActivity {

    private RVAdapterObjects rvAdapterObjects;
    /**
     * Filled by rfSearch and given to the adapter at creation; rfSearch calls notifyDataSetChanged
     * after clearing or filling it.
     */
    private ArrayList<RFObject> objectArrayList;

    /**
     * These defaults are replaced in onCreate by the intent extras, which are null when absent.
     */
    private String pConsoleNumber = "";
    private String pObjectName = "";
    /** The running search, cancelled when the screen is destroyed. */
    private Call<RFSearchData> searchCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_objects);

         RecyclerView rvClientObjects;

        pConsoleNumber = getIntent().getStringExtra("console_number");
        // This key, with its two underscores, has to match the one SearchFragment puts into the
        // intent.
        pObjectName = getIntent().getStringExtra("object__name");

        rvClientObjects = findViewById(R.id.rvClientObjects);

        objectArrayList = new ArrayList<>();
        rvAdapterObjects = new RVAdapterObjects(objectArrayList);
        rvClientObjects.setAdapter(rvAdapterObjects);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvClientObjects.setLayoutManager(mLayoutManager);
        rvClientObjects.setHasFixedSize(true);

        // Загружаем данные
        loadData();
    }

    private void loadData() {
        // Узнаем, есть ли у нас интернет
        compositeDisposable.add(state.hasInternetConnection()
                .subscribe(hasConnection -> {
                    if (hasConnection) rfSearch();
                    else state.noNetwork();
                })
        );
    }

    private void rfSearch() {
        // Clearing before the request keeps a previous search's results off the screen while the
        // new one loads.
        objectArrayList.clear();
        rvAdapterObjects.notifyDataSetChanged();
        showProgressDialog(true);
        searchCall = state.getJSONApi().getSearchData(pConsoleNumber, pObjectName);
        searchCall.enqueue(new Callback<RFSearchData>() {
            @Override
            public void onResponse(@NonNull Call<RFSearchData> call, @NonNull Response<RFSearchData> response) {
                // The dialog is dismissed first, so it closes whether the reply holds data, an
                // error or nothing.
                showProgressDialog(false);
                Utils.l("RF/Search/Got answer HTTP " + response.raw().code());

                if (response.isSuccessful()) {
                    RFSearchData rfSearchData = response.body();
                    if (rfSearchData != null) {
                        // An empty error string marks a usable reply; any other text is shown to
                        // the user instead of results.
                        if (rfSearchData.getError().isEmpty()) {

                            //  Собираем объекты всех клиентов и договоров в objectArrayList
                            Map<String, RFClient> clientList = rfSearchData.getClient_list();
                            // Walks client, then contract, then object, skipping a null map or
                            // entry at any level. For example, two clients each with one contract
                            // of three objects yield six rows, in the maps' own iteration order.
                            if (clientList != null) {
                                for (String clientKey : clientList.keySet()) {
                                    RFClient rfClient = clientList.get(clientKey);
                                    if (rfClient != null) {
                                        Map<String, RFContract> rfContractMap = rfClient.getContract_list();
                                        if (rfContractMap != null) {
                                            for (String contractKey : rfContractMap.keySet()) {
                                                RFContract rfContract = rfContractMap.get(contractKey);
                                                if (rfContract != null) {
                                                    Map<String, RFObject> rfObjectMap = rfContract.getObject_list();
                                                    if (rfObjectMap != null) {
                                                        for (String objectKey : rfObjectMap.keySet()) {
                                                            RFObject rfObject = rfObjectMap.get(objectKey);
                                                            if (rfObject != null) {
                                                                objectArrayList.add(rfObject);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // When nothing is found, the dialog's button finishes the activity.
                            if (objectArrayList.size() == 0) {
                                state.showModalError(ObjectsActivity.this, "Поиск",
                                        "По заданным условиям объектов не найдено!",
                                        (dialogInterface, i) -> finish());
                            }
                        } else {
                            state.showError(rfSearchData.getError());
                        }
                    }
                    // This runs for every 2xx reply, including a null body or a server error text,
                    // so the list is redrawn after the clear above.
                    rvAdapterObjects.notifyDataSetChanged();
                } else {
                    state.showError("Ошибка при получении данных, код " + response.code());
                }
            }

            @Override
            public void onFailure(@NonNull Call<RFSearchData> call, @NonNull Throwable t) {
                // A search cancelled with its screen has nothing left to report to.
                if (call.isCanceled()) return;
                showProgressDialog(false);
                Utils.l("RF/Search/" + "Error occurred while getting request!");
                Utils.l(t.getMessage());
                t.printStackTrace();
                state.showError("Ошибка при получении данных: " + t.getMessage());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After cancellation, onFailure returns early through isCanceled(), so no dialog or error
        // appears once the screen is gone.
        if (searchCall != null) searchCall.cancel();
    }

    private void showProgressDialog(boolean visibility) {
        if (visibility) {
            setWaitText("Подождите...");
            waitDialog.show();
        } else waitDialog.dismiss();
    }

}

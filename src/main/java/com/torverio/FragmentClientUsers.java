/*
 * Fetches the persons responsible under a contract from the server and lists those tied to this
 * fragment's object. onCreate reads the initiator, contract and object arguments. onCreateView
 * checks connectivity through state and, only when online, calls rfGetClientUserList. That method
 * shows a wait dialog, enqueues a Retrofit call, and in the callbacks parses the JSON answer into
 * ClientUser items and binds them to a RecyclerView. It reports empty, failed or unsuccessful
 * answers as errors.
 */
package com.torverio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.itm.ClientUser;
import com.torverio.rv.RVAdapterClientUserList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentClientUsers extends rcFragment {

    /**
     * Serves both as a request parameter and as the filter that each returned entry's "object"
     * must match exactly.
     */
    String object;
    String contract;
    String initiator;
    /**
     * Rebuilt from scratch on every successful, non-empty response.
     */
    ArrayList<ClientUser> clientUsers;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getString yields null for a missing key, and such nulls go into the request
            // unchanged.
            initiator    = getArguments().getString("initiator");
            object = getArguments().getString("object");
            contract = getArguments().getString("contract");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_client_users, container, false);
        // The subscription is kept in compositeDisposable; without a network the request is never
        // made and state.noNetwork handles the case.
        compositeDisposable.add(state.hasInternetConnection().subscribe(isNetworkAvailable ->{
            if (isNetworkAvailable) {
                rfGetClientUserList();
            } else
                state.noNetwork();
        }));
        return view;
    }

    /**
     * Отображение диалога ожидания
     *
     * @param showProgress - true для отображения
     */
    public void showProgressDialog(boolean showProgress) {
        // The wait text is set before each show, so the dialog always opens with the same message.
        if (showProgress) {
            setWaitText("Подождите...");
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

    /**
     * Метод для получения списка ответственных лиц по договору
     *
     */
    private void rfGetClientUserList(){

        // Every path through the two callbacks below dismisses this dialog again.
        showProgressDialog(true);

        Call<String> call =  state.getJSONApi().getClientUserList(initiator, contract, object);

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The dialog is dismissed before the view check below, so it closes even when the
                // answer arrives for a fragment without a view.
                showProgressDialog(false);
                Utils.l("RF/getClientUserList/" + "Got answer HTTP " + response.code());
                // A fragment whose view is already gone has nothing left to show.
                if (getView() == null) return;

                // Если пришло не null сообщение и ok - то работаем дальше
                String mResponse = response.body();
                // Only 2xx codes count as success; a 500, for example, goes to the modal error
                // with that code.
                if (response.isSuccessful()) {
                    // Если сервер вернул пустой ответ
                    if (TextUtils.isEmpty(mResponse)) {
                        state.showModalError(getActivity(), "Ошибка при получении данных: получен пустой ответ сервера!");
                    } else {
                        // Сообщаем в лог
                        Utils.l("response=" + mResponse);

                        // преобразуем в джисон для дальнейшего вскрытия
                        JSONObject jsonMain;
                        JSONArray clients;

                        // Created before parsing so that a parse failure leaves an empty or
                        // partial list rather than null, which the size check further down relies
                        // on.
                        clientUsers = new ArrayList<>();
                        try {
                            jsonMain = new JSONObject(mResponse);
                            // A missing "client_user_list" throws here; the list stays empty and
                            // the "list is empty" error is shown.
                            clients = jsonMain.getJSONArray("client_user_list");

                            for (int i=0;i<clients.length();i++){
                                ClientUser user = new ClientUser();

                                JSONObject act = clients.getJSONObject(i);

                                // Entries lacking "object" or carrying another value are skipped.
                                // With object "12", an entry whose object is "15" is dropped.
                                if (!act.has("object") || !act.getString("object").equals(object)) continue;
                                if (act.has("get_address"))
                                    user.setAddress(act.getString("get_address"));

                                // Each phone overwrites the previous one, so only the last phone
                                // is kept. If the last phone lacks one key, type and number can
                                // come from different phones.
                                if (act.has("phone_list")){
                                    JSONArray phones = act.getJSONArray("phone_list");
                                    for (int j=0; j<phones.length(); j++){
                                        JSONObject cur_phone = phones.getJSONObject(j);

                                        if (cur_phone.has("client_user_phone__phone_type"))
                                            user.setPhone_type(cur_phone.getString("client_user_phone__phone_type"));
                                        if (cur_phone.has("client_user_phone__phone"))
                                            user.setPhone(cur_phone.getString("client_user_phone__phone"));
                                    }
                                }

                                // The person's full name is stored through setGeneral.
                                if (act.has("general")) {
                                    JSONObject gen = act.getJSONObject("general");
                                    if (gen.has("full_name"))
                                        user.setGeneral(gen.getString("full_name"));
                                }

                                // A user is added only after all of its fields parse; an exception
                                // stops the loop but keeps the users added before it.
                                clientUsers.add(user);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Запускаем отображение списка ответственных лиц
                        if (clientUsers.size() != 0) {
                            // The list is found through the activity, so this fragment's view must
                            // be in the activity's hierarchy by now.
                            RecyclerView rv = getActivity().findViewById(R.id.rvClientUserList);
                            RVAdapterClientUserList adapter = new RVAdapterClientUserList(clientUsers);
                            rv.setAdapter(adapter);
                            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                            llm.setOrientation(RecyclerView.VERTICAL);
                            rv.setLayoutManager(llm);
                            rv.setHasFixedSize(true);
                        }else
                            state.showError("Список ответственных лиц пуст");
                    }
                }else{
                    // Unsuccessful answers skip parsing entirely and leave the previous list, if
                    // any, on screen.
                    state.showModalError(getActivity(), "Ошибка при получении данных, код ответа сервера: " + response.code());
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Utils.l("RF/getClientUserList/" + "Error: " + t.getMessage());
                // A fragment already detached from its screen has nothing left to update.
                if (getActivity() == null) return;
                // The dialog and the modal error are both touched on the UI thread, and the
                // progress dialog is closed before the error appears.
                getActivity().runOnUiThread(() -> {
                    showProgressDialog(false);
                    state.showModalError(getActivity(), "Ошибка при получении данных:\n" + t.getMessage());
                });
            }
        });

    }
}

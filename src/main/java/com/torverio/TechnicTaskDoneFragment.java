/*
 * Shows the completed tasks of one object in a list. onCreateView reads "object_id" from the
 * arguments and checks the connection through the inherited state. When online it calls
 * rfGetTasks, which shows the wait dialog and posts a search with the token, the object id and the
 * literal "3". The response callback hides the dialog and parses the "task_list" array into Task
 * objects. It then binds a new adapter, writes the count into tvSize and reports any error through
 * state.showError.
 */
package com.torverio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.itm.Task;
import com.torverio.rv.RVAdapterTasksOld;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TechnicTaskDoneFragment extends rcFragment
{
    /**
     * Read from the arguments in onCreateView and sent with every search request.
     */
    private String objectId;
    RecyclerView rv;
    /**
     * Replaced by a fresh list on every successful non-empty response, so results never pile up
     * across requests.
     */
    ArrayList<Task> tasks;
    ArrayList<Task>newtasks;
    RVAdapterTasksOld rvAdapter;
    TextView tvSize;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_technic_task_done, container, false);
        tvSize = view.findViewById(R.id.tvTasks);
        // The fragment must be created with an arguments bundle; a null bundle throws here, and a
        // missing "object_id" key leaves objectId null.
        objectId = getArguments().getString("object_id");
        rv = view.findViewById(R.id.rvHistory);
        newtasks = new ArrayList<>();
        // The check is registered in compositeDisposable. rfGetTasks runs only when the result is
        // true; otherwise no request is made and state.noNetwork handles the message.
        compositeDisposable.add(state.hasInternetConnection().subscribe( result -> {
            if( result )
            {
                rfGetTasks();
            }
            else
                state.noNetwork();
        }));

        return  view;
    }


    /**
     * Sets the loading text before showing the dialog, so the same call both starts and ends the
     * wait state around a request.
     */
    private void showProgressDialog( boolean enable)
    {
        if(enable)
        {
            setWaitText("Загрузка...");
            waitDialog.show();
        }
        else waitDialog.dismiss();
    }

    private void rfGetTasks()
    {
        showProgressDialog(true);
        // The request is asynchronous; everything below runs later in the callback, after
        // onCreateView has already returned the view.
        Call<String> call = state.getJSONApi().postSearchCompletedTask(state.getToken(),objectId, "3");

        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
            {
                Utils.l("RF/postSearchTask/Got answer HTTP " + response.code());

                showProgressDialog(false);

                // Stays empty on success; only the two error branches fill it, and the check at
                // the end shows an error only then.
                String message = "";
                if (response.isSuccessful())
                {
                    String body = response.body();
                    if (!TextUtils.isEmpty(body))
                    {
                        tasks = new ArrayList<Task>();
                        try
                        {
                            // A body that is not a JSON object or has no "task_list" array jumps
                            // to the outer catch. That leaves tasks empty, so the list still binds
                            // and shows "0 заявки(ок)".
                            JSONObject  jobject  = new JSONObject(body);
                            JSONArray jlistItems = jobject.getJSONArray("task_list"); // { [ {...1},{...2} ]}
                            for (int i = 0; i < jlistItems.length(); i++)
                            {
                                // Per-item try: a malformed entry throws before tasks.add and is
                                // skipped, while the remaining entries are still parsed.
                                try
                                {
                                    Task task = new Task();
                                    JSONObject jsonObject = (JSONObject) jlistItems.get(i);
                                    if(jsonObject!=null)
                                    {
                                        // Each field is copied only when its key is present, so
                                        // absent keys keep whatever Task defaults to. Only console
                                        // and console_number are set explicitly to "" when
                                        // missing.
                                        if (jsonObject.has("comment"))
                                            task.setComment(jsonObject.getString("comment"));
                                        if (jsonObject.has("create_date"))
                                            task.setCreate_date(jsonObject.getString("create_date"));
                                        if (jsonObject.has("status_id"))
                                            task.setStatus_id(jsonObject.getString("status_id"));
                                        if (jsonObject.has("task_type__name"))
                                            task.setTask_type__name(jsonObject.getString("task_type__name"));
                                        if (jsonObject.has("address"))
                                            task.setAddress(jsonObject.getString("address"));
                                        if(jsonObject.has("complete_date"))
                                            task.setComplete_date(jsonObject.getString("complete_date"));
                                        if(jsonObject.has("console"))
                                            task.setConsole(jsonObject.getString("console"));
                                        else
                                            task.setConsole("");
                                        if(jsonObject.has("console_number"))
                                            task.setConsole_number(jsonObject.getString("console_number"));
                                        else
                                            task.setConsole_number("");
                                        if(jsonObject.has("id"))
                                            task.setId(jsonObject.getString("id"));
                                        if(jsonObject.has("client__name"))
                                            task.setClient__name(jsonObject.getString("client__name"));
                                        if(jsonObject.has("doer"))
                                            task.setDoer(jsonObject.getString("doer"));
                                        if(jsonObject.has("object_id"))
                                            task.setObjectID(jsonObject.getString("object_id"));
                                        if(jsonObject.has("object_name"))
                                            task.setObject_name(jsonObject.getString("object_name"));
                                        if(jsonObject.has("client"))
                                            task.setClient(jsonObject.getString("client"));
                                        if(jsonObject.has("task_type_id"))
                                            task.setTask_type(jsonObject.getString("task_type_id"));
                                        if(jsonObject.has("status__label"))
                                            task.setStatus__label(jsonObject.getString("status__label"));
                                        if(jsonObject.has("subtype_list"))
                                        {
                                            JSONArray jsubtype_list = jsonObject.getJSONArray("subtype_list");
                                            // Joins subtype names into one bracketed string, e.g.
                                            // names "A" and "B" give "(A+B)", and an empty list
                                            // gives "()". The separator depends on j==0, so if the
                                            // first item has no "name", a later one starts with
                                            // "+", as in "(+B)".
                                            String st = "(";
                                            for(int j = 0; j<jsubtype_list.length();j++)
                                            {
                                                if (jsubtype_list.get(j) != null)
                                                {
                                                    JSONObject item = jsubtype_list.getJSONObject(j);
                                                    if(item.has("name"))
                                                    {
                                                        if(j==0)
                                                            st += item.getString("name");
                                                        else
                                                            st += "+"+item.getString("name");
                                                    }
                                                }
                                            }
                                            task.setSubtype(st+")");
                                        }
                                    }
                                    tasks.add(task);
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // A new adapter is built around the freshly parsed list on each response
                        // instead of updating an existing one.
                        rvAdapter = new RVAdapterTasksOld(tasks);

                        tvSize.setText(tasks.size() + " заявки(ок)");
                        rvAdapter.notifyDataSetChanged();
                        rv.setAdapter(rvAdapter);
                        // Uses getActivity() as the context for the layout manager, so this runs
                        // while the fragment is attached.
                        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                        llm.setOrientation(LinearLayoutManager.VERTICAL);
                        rv.setLayoutManager(llm);
                        rv.setHasFixedSize(true);


                    }
                    else
                        message = "Ошибка: получен пустой ответ";
                }
                else
                    message = "Ошибка " + response.code();
                // Reached on every response path; parse errors are only printed, so they never
                // produce a message here.
                if (!message.isEmpty())
                    state.showError(message);
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t)
            {
                Utils.l("RF/postSearchTask/Error: " + t.getMessage());
                // A fragment already detached from its screen has nothing left to update.
                if (getActivity() == null) return;
                // Dismissing the dialog and showing the error both touch views, so they are posted
                // to the UI thread.
                getActivity().runOnUiThread(() ->
                {
                    showProgressDialog(false);
                    state.showError("Ошибка: " + t.getMessage());
                });
            }
        });

    }
}

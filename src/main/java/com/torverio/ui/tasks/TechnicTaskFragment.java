/*
 * Shows a technician's current tasks in a list and lets a floating button step through five status
 * filters. onCreateView builds the list and the button, then loadData checks connectivity and
 * requests tasks. The response fills tasks with the entries this user may see, and fillByFilter
 * copies the subset matching currentFilter into arrTasks, the list the adapter was built with.
 * EventRefreshNav events, received only between onStart and onStop, rerun the same load. The
 * adapter and button must exist before any load finishes, and onCreateView assigns both before it
 * calls loadData.
 */
package com.torverio.ui.tasks;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torverio.R;
import com.torverio.Utils;
import com.torverio.evt.EventRefreshNav;
import com.torverio.rcFragment;
import com.torverio.rf.RFTask;
import com.torverio.rf.RFTaskData;
import com.torverio.rv.RVAdapterTasks;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TechnicTaskFragment extends rcFragment {

    private RVAdapterTasks rvAdapter;
    /**
     * Holds every task accepted from the last response; arrTasks below holds only the filtered
     * subset that is displayed.
     */
    private ArrayList<RFTask> tasks = new ArrayList<>();
    private ArrayList<RFTask> arrTasks = new ArrayList<>();
    FloatingActionButton filterTypeTaskFAB;
    private String index_of_worker;
    private String user_id;
    /**
     * Starts at all tasks and is not reset by reloads, so a fresh response is shown through
     * whatever filter the user last picked.
     */
    private EnumTypeTask currentFilter = EnumTypeTask.TYPE_TASK_ALL;
    private String postName;

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop tie event delivery to the started state, so
        // refreshes are not handled while the fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventRefreshNav event) {

        Utils.l("TechnicTaskFragment - EventRefreshNav");
        loadData();
    }

    private void loadData () {

        // The connectivity check is asynchronous and its subscription goes into
        // compositeDisposable; only a positive result issues the request, and otherwise
        // state.noNetwork is called.
        compositeDisposable.add(
                state.hasInternetConnection().subscribe(isNetworkAvailable -> {
                        if (isNetworkAvailable) rfGetTasks();
                        else state.noNetwork();
                }));
    }

    private void rfGetTasks() {

        // Engineers send a null user id and keep every matching task; any other post sends
        // user_id, and its results are later narrowed to tasks whose doer equals index_of_worker.
        String userId = (!postName.equals("Инженер")) ? user_id : null;
        showProgressDialog(true);

        state.getJSONApi().postSearchTask(
                state.getToken(), state.getAuthEmail(), state.getAuthPassword(), userId).enqueue(new Callback<RFTaskData>() {
            @Override
            public void onResponse(Call<RFTaskData> call, Response<RFTaskData> response) {

                Utils.l("RF/postSearchTask/Got answer HTTP " + response.code());
                // The wait dialog is hidden before the outcome is examined, so it closes on
                // success, on an empty body and on an HTTP error alike.
                showProgressDialog(false);

                String errorText = "";

                if (response.isSuccessful()) {

                    RFTaskData taskData = response.body();
                    if (taskData != null && taskData.taskList != null) {

                        List<RFTask> taskList = taskData.taskList;
                        // Both lists are rebuilt from scratch, so tasks missing from the new
                        // response disappear instead of piling up across reloads.
                        tasks.clear();
                        arrTasks.clear();
                        for (RFTask task : taskList) {

                            // Keeps only tasks that have a doer and status id 1 or 2; for example,
                            // a task with status 3 is dropped, and for a non-engineer a status 1
                            // task assigned to another doer is dropped too.
                            if (task.doer != null && task.statusId > 0 && (postName.equals("Инженер") ||task.doer.equals(index_of_worker)) && (task.statusId == 2 || task.statusId == 1)) {
                                tasks.add(task);
                            }
                        }

                        fillByFilter();
                    }
                    else {

                        errorText = "Ошибка: получен пустой ответ";
                    }
                }
                else {

                    errorText = "Ошибка " + response.code();
                }

                // errorText stays empty only for a usable body; a null body or null list gives the
                // empty-answer message, and a failed status such as 500 gives the message carrying
                // that code.
                if (!errorText.isEmpty()) {

                    state.showError(errorText);
                }
            }

            @Override
            public void onFailure(Call<RFTaskData> call, Throwable t) {

                Utils.l("RF/postSearchTask/Error: " + t.getMessage());

                // A fragment already detached from its screen has nothing left to update.
                if (getActivity() == null) return;
                // Reporting the failure touches the dialog and the views, so it is posted to the
                // UI thread.
                getActivity().runOnUiThread(() -> {

                    showProgressDialog(false);
                    state.showError("Ошибка: " + t.getMessage());
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {

            // Arguments are read once here; if there are none, all three fields stay null.
            index_of_worker = getArguments().getString("id работника", null);
            user_id = getArguments().getString("user_id", null);
            postName = getArguments().getString("post_name", null);
        }
    }

    /**
     * Each case announces the filter, sets the matching button icon, refills arrTasks in place
     * from tasks and then notifies the adapter; TYPE_TASK_ALL copies everything, and every other
     * case keeps only tasks whose statusLabel equals its label.
     */
    private void fillByFilter () {

        switch (currentFilter) {

            case TYPE_TASK_ALL:

                state.showInfo("Показаны все заявки");
                filterTypeTaskFAB.setImageResource(R.drawable.filter);
                arrTasks.clear();
                arrTasks.addAll(tasks);
                rvAdapter.notifyDataSetChanged();
                break;

            case TYPE_TASK_PROCESS:

                state.showInfo("Показаны заявки в процессе");
                filterTypeTaskFAB.setImageResource(R.drawable.process_w);
                arrTasks.clear();
                for (RFTask task : tasks) {

                    if (task.statusLabel.equals("process")) {

                        arrTasks.add(task);
                    }
                }
                rvAdapter.notifyDataSetChanged();
                break;

            case TYPE_TASK_NEW:

                state.showInfo("Показаны новые заявки");
                filterTypeTaskFAB.setImageResource(R.drawable.new_w);
                arrTasks.clear();
                for (RFTask task : tasks) {

                    if (task.statusLabel.equals("new")) {

                        arrTasks.add(task);
                    }
                }
                rvAdapter.notifyDataSetChanged();
                break;

            case TYPE_TASK_TODAY:

                state.showInfo("Показаны сегодняшние заявки");
                filterTypeTaskFAB.setImageResource(R.drawable.ic_today_white);
                arrTasks.clear();
                for (RFTask task : tasks) {

                    if (task.statusLabel.equals("today")) {

                        arrTasks.add(task);
                    }
                }
                rvAdapter.notifyDataSetChanged();
                break;

            case TYPE_TASK_EXPIRED:

                state.showInfo("Показаны просроченные заявки");
                filterTypeTaskFAB.setImageResource(R.drawable.expired_w);
                arrTasks.clear();
                for (RFTask task : tasks) {

                    if (task.statusLabel.equals("expired")) {

                        arrTasks.add(task);
                    }
                }
                rvAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Each click advances one step around a fixed cycle (all, today, process, new, expired, then
     * all again) and redisplays through the new filter without reloading.
     */
    private void switchFilter() {

        switch (currentFilter) {

            case TYPE_TASK_ALL:

                currentFilter = EnumTypeTask.TYPE_TASK_TODAY;
                break;

            case TYPE_TASK_PROCESS:

                currentFilter = EnumTypeTask.TYPE_TASK_NEW;
                break;

            case TYPE_TASK_NEW:

                currentFilter = EnumTypeTask.TYPE_TASK_EXPIRED;
                break;

            case TYPE_TASK_TODAY:

                currentFilter = EnumTypeTask.TYPE_TASK_PROCESS;
                break;

            case TYPE_TASK_EXPIRED:

                currentFilter = EnumTypeTask.TYPE_TASK_ALL;
                break;
        }

        fillByFilter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_task_technic, container, false);
        RecyclerView rvHistory = v.findViewById(R.id.rvHistory);
        // The filter button is hidden while the list scrolls vertically and shown again once
        // scrolling stops, so it does not sit over rows in motion.
        rvHistory.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 || dy < 0 && filterTypeTaskFAB.isShown())
                    filterTypeTaskFAB.hide();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    filterTypeTaskFAB.show();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        // The adapter is given arrTasks once, and later filtering changes that list's contents and
        // notifies the adapter instead of building a new one.
        rvAdapter = new RVAdapterTasks(arrTasks);
        rvHistory.setAdapter(rvAdapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvHistory.setLayoutManager(llm);
        rvHistory.setHasFixedSize(true);
        filterTypeTaskFAB = v.findViewById(R.id.filterTypeOfTaskFAB);
        filterTypeTaskFAB.setOnClickListener(view -> {

            switchFilter();
        });

        loadData();

        return v;
    }

    private void showProgressDialog(boolean show) {

        if (show) {

            setWaitText("Подождите...");
            waitDialog.show();
        }
        else {

            waitDialog.dismiss();
        }
    }
}

/*
 * Shows a task's log and report history, newest first. onCreateView finds the list and obtains a
 * TaskViewModel scoped to this fragment. It registers observers, then, only when online, asks the
 * view model to load the task named by the activity intent's "id" extra. The observers map
 * progress to the wait dialog and non-empty errors to state.showError. Task details go to
 * updateData, which fills RVAdapterTagList from reversed copies of the log and report lists.
 */
package com.torverio;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torverio.rf.RFLog;
import com.torverio.rf.RFReport;
import com.torverio.rf.RFTaskDetails;
import com.torverio.rf.RFTaskInfo;
import com.torverio.rv.RVAdapterTagList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentHistoryOfTask extends rcFragment {

    RecyclerView    rv;
    /**
     * Holds the last task delivered; it is reset to null at the start of each delivery.
     */
    RFTaskInfo      object_java;
    private TaskViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_history_of_task, container, false);

        // Assigned before the observers are registered, because updateData writes into this list.
        rv     = view.findViewById(R.id.rvHistory);

        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives a view
        // and is reused when the view is created again.
        viewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        setupLiveData();

        // May be null if the intent lacks "id"; loadData gets it unchanged.
        String idTask = getActivity().getIntent().getStringExtra("id");

        compositeDisposable.add(state.hasInternetConnection().subscribe(isNetworkAvailable ->{
            if (isNetworkAvailable) {
                viewModel.loadData(idTask);
            } else
                state.noNetwork();
        }));

        return view;
    }

    private void setupLiveData() {
        FragmentActivity activity = getActivity();

        // Without an activity no observers are registered, so no progress, error or data from the
        // view model reaches the screen.
        if  ( activity != null ) {
            // Observers use the fragment's view as lifecycle owner, so each view's observers end
            // with it.
            viewModel.getProgress().observe(getViewLifecycleOwner(), progress -> {
                showProgressDialog(progress);
            });

            viewModel.getError().observe(getViewLifecycleOwner(), s -> {
                if ( (s != null) && (!TextUtils.isEmpty(s)) )
                    state.showError(activity, s);
            });

            viewModel.getTaskDetails().observe(getViewLifecycleOwner(), data -> {
                updateData(data);
            });
        }
    }

    private void updateData(RFTaskDetails taskDetails) {
        // Cleared first so that a null delivery, or one without a task, leaves no stale task
        // behind.
        object_java = null;
        if ((taskDetails == null) || (taskDetails.task == null)) {
            return;
        }

        object_java = taskDetails.task;

        // Either list alone is enough. With three log entries and a null report list, for example,
        // the adapter gets those three entries reversed plus null.
        boolean logOk = (object_java.logList != null) && (object_java.logList.size() > 0);
        boolean repOk = (object_java.reportList != null) && (object_java.reportList.size() > 0);

        // When both lists are empty, the adapter set by an earlier delivery stays in place.
        if ( logOk || repOk ) {
            //Если все прошло хорошо то работаем дальше
            // ------------ Работа с журналом --------------------------------
            rv.setNestedScrollingEnabled(false);

            // Переворачиваем копии списков, чтобы последние значения были первыми
            // The lists held by taskDetails stay as delivered, so a later delivery of the same
            // task to a new view is reversed once again from the same order.
            List<RFLog> logList = (object_java.logList != null) ? new ArrayList<>(object_java.logList) : null;
            List<RFReport> reportList = (object_java.reportList != null) ? new ArrayList<>(object_java.reportList) : null;
            if (logList != null)  Collections.reverse(logList);
            if (reportList != null) Collections.reverse(reportList);

            // One of the two lists handed over here may be null.
            RVAdapterTagList adapter = new RVAdapterTagList(logList, reportList);
            rv.setAdapter(adapter);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(RecyclerView.VERTICAL);
            rv.setLayoutManager(llm);
            rv.setHasFixedSize(true);
        }
    }

    /**
     * Отображение диалога ожидания
     *
     * @param isVisible - true для отображения
     */
    public void showProgressDialog(boolean isVisible) {
        // The wait text is set before each show, so the dialog always opens with the same message.
        if (isVisible) {
            setWaitText("Подождите...");
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

}

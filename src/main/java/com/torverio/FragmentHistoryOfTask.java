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

import com.torverio.rf.RFTaskDetails;
import com.torverio.rf.RFTaskInfo;
import com.torverio.rv.RVAdapterTagList;

import java.util.Collections;

/**
 * Shows the task's log and reports together, newest first.
 */
public class FragmentHistoryOfTask extends rcFragment {

    RecyclerView    rv;
    RFTaskInfo      object_java;
    private TaskViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_history_of_task, container, false);

        rv     = view.findViewById(R.id.rvHistory);

        // Scoped to this fragment, so it is separate from the one in the photo tab and loads its
        // own copy.
        viewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        setupLiveData();

        // The task id comes from the hosting activity's intent extra "id".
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

        if  ( activity != null ) {
            // Observers use the activity as lifecycle owner, not the fragment's view.
            viewModel.getProgress().observe(activity, progress -> {
                showProgressDialog(progress);
            });

            viewModel.getError().observe(activity, s -> {
                if ( (s != null) && (!TextUtils.isEmpty(s)) )
                    state.showError(activity, s);
            });

            viewModel.getTaskDetails().observe(activity, data -> {
                updateData(data);
            });
        }
    }

    private void updateData(RFTaskDetails taskDetails) {
        // Cleared first, so a delivery without a task leaves no old task behind.
        object_java = null;
        if ((taskDetails == null) || (taskDetails.task == null)) {
            return;
        }

        object_java = taskDetails.task;

        // One non-empty list is enough. The other may be null and is passed to the adapter as is.
        boolean logOk = (object_java.logList != null) && (object_java.logList.size() > 0);
        boolean repOk = (object_java.reportList != null) && (object_java.reportList.size() > 0);

        if ( logOk || repOk ) {
            //Если все прошло хорошо то работаем дальше
            // ------------ Работа с журналом --------------------------------
            rv.setNestedScrollingEnabled(false);

            // Переворачиваем внутренний список, чтобы последние значения были первыми
            if (object_java.logList != null)  Collections.reverse(object_java.logList);
            // Reversal is done in place on the lists held by taskDetails, not on copies.
            if (object_java.reportList != null) Collections.reverse(object_java.reportList);

            RVAdapterTagList adapter = new RVAdapterTagList(object_java.logList, object_java.reportList);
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
        if (isVisible) {
            setWaitText("Подождите...");
            waitDialog.show();
        } else {
            waitDialog.dismiss();
        }
    }

}

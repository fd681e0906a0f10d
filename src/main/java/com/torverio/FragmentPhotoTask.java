/*
 * Shows the files attached to a task as a vertical list. onCreateView reads the task id from the
 * activity intent's "id" extra and obtains a TaskViewModel scoped to this fragment. It registers
 * observers, then, only when online, asks the view model to load that task. The observers map
 * progress to the wait dialog and non-empty errors to state.showError. Task details go to
 * updateData, which binds the task's file list to RVAdapterFile together with the server URL from
 * settings.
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

import com.torverio.rf.RFTaskDetails;
import com.torverio.rv.RVAdapterFile;

public class FragmentPhotoTask extends rcFragment {

    private TaskViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fragment_photo_task, container, false);

        // May be null if the intent lacks "id"; loadData gets it unchanged.
        String idTask = getActivity().getIntent().getStringExtra("id");

        viewModel = new ViewModelProvider(this).get(TaskViewModel.class);
        setupLiveData();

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
        // Without an activity no observers are registered, so nothing loaded by the view model
        // reaches the screen.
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
        // A null task or an empty file list changes nothing, so an adapter from an earlier
        // delivery stays in place.
        if ( (taskDetails != null) && (taskDetails.task != null) ) {
            if ( (taskDetails.task.fileList != null) && (taskDetails.task.fileList.size() != 0) ) {
                // The list is found through the activity, which returns the first view with this
                // id anywhere in its hierarchy.
                RecyclerView rv = getActivity().findViewById(R.id.rvFiles);
                rv.setNestedScrollingEnabled(false);
                // Null if no server address was ever stored; the adapter gets it unchanged.
                String url = mSettings.getString(Constants.URL, null);
                RVAdapterFile adapter = new RVAdapterFile(taskDetails.task.fileList, url, mSettings, state);
                rv.setAdapter(adapter);
                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                llm.setOrientation(RecyclerView.VERTICAL);
                rv.setLayoutManager(llm);
                rv.setHasFixedSize(true);
            }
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

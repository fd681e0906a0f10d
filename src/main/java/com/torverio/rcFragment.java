/*
 * Serves as the base for the app's fragments: onCreate binds state to the rcApplication object,
 * opens the same MY_PREF preferences and builds a non-cancelable wait dialog from the progress
 * layout. Subclasses add their RxJava subscriptions to compositeDisposable, which onDestroy
 * disposes, and change the dialog text through setWaitText.
 */
package com.torverio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.CompositeDisposable;

public abstract class rcFragment extends Fragment {

    protected rcApplication state;

    protected SharedPreferences     mSettings;

    protected AlertDialog           waitDialog;

    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        // If there is no context at creation time, state, mSettings and waitDialog all stay null.
        if (ctx!=null) {
            state = (rcApplication) ctx.getApplicationContext();
            mSettings = ctx.getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);

            AlertDialog.Builder busyBuilder = new AlertDialog.Builder(ctx);
            busyBuilder.setCancelable(false);
            busyBuilder.setView(R.layout.progress);
            waitDialog = busyBuilder.create();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        compositeDisposable.dispose();
    }

    /**
     * Does nothing when the dialog is null or its tv_wait view is not found.
     */
    protected void setWaitText(String message) {
        if (waitDialog!=null) {
            TextView wait = waitDialog.findViewById(R.id.tv_wait);
            if (wait!=null)
                wait.setText(message);
        }
    }
}

/*
 * Abstract base activity that subclasses rely on for shared setup. onCreate casts the application
 * context to rcApplication as state, opens the private preferences and builds a non-cancelable
 * wait dialog from R.layout.progress. compositeDisposable collects Rx subscriptions and is
 * disposed in onDestroy. setWaitText changes the dialog's message.
 */
package com.torverio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;

public abstract class rcActivity extends AppCompatActivity
{
    protected AlertDialog waitDialog;
    protected rcApplication state;
    protected SharedPreferences mSettings;
    protected CompositeDisposable compositeDisposable;



    /**
     * Created in the constructor so subscriptions can be added even before onCreate runs.
     */
    public rcActivity()
    {
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The app's Application class must be rcApplication, otherwise this cast throws.
        state = (rcApplication) getApplicationContext();

        mSettings = getSharedPreferences(Constants.MY_PREF, Context.MODE_PRIVATE);
        // диалог с ожиданием
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false); // the user has to wait for the process to finish
        // This layout must contain R.id.tv_wait for setWaitText to find its label.
        builder.setView(R.layout.progress);
        waitDialog = builder.create();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // After dispose, all collected subscriptions are cancelled, and anything added later is
        // disposed immediately.
        compositeDisposable.dispose();
    }

    /**
     * Either lookup may come back null, for example if the dialog's view has not been set up yet;
     * then the text is silently left unchanged.
     */
    protected void setWaitText(@NonNull String text)
    {
        if (waitDialog != null)
        {
            TextView tvWait = waitDialog.findViewById(R.id.tv_wait);

            if (tvWait != null)
                tvWait.setText(text);
        }
    }

}

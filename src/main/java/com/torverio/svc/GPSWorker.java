/*
 * Runs one background pass that posts the device's last known GPS position, with the stored
 * technician name, to the server through the app's JSON API. Each missing precondition (no name,
 * no fine-location permission, no location) ends the run as success, so only an exception thrown
 * by the request reports failure.
 */
package com.torverio.svc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torverio.rcApplication;
import com.torverio.rf.RFAnswer;

import retrofit2.Response;

/**
 * Periodic work (see rcApplication.initGPSWorker): sends the last known GPS fix with the
 * technician's name. Without a tech name or a fix nothing is sent.
 */
public class GPSWorker extends Worker {

    public GPSWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        rcApplication state = (rcApplication) getApplicationContext();
        String techName = state.getSysPrefs().getTechName();
        if (TextUtils.isEmpty(techName)) return Result.success();

        if (ActivityCompat.checkSelfPermission(state, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return Result.success();
        LocationManager locManager = (LocationManager) state.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager is treated the same as having no location.
        Location loc = (locManager != null) ? locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        if (loc == null) {
            state.l("GPSWorker/no location");
            return Result.success();
        }

        // execute() is synchronous, which suits a Worker that already runs off the main thread.
        // Retrofit returns rather than throws on a non-2xx status, so such a reply is only logged
        // and still counts as success.
        try {
            Response<RFAnswer> response = state.getJSONApi()
                    .sendLocation("tech_pos", techName, loc.getLatitude(), loc.getLongitude())
                    .execute();
            state.l("GPSWorker/SendLocation/HTTP code " + response.code());
            return Result.success();
        } catch (Exception e) {
            state.l("GPSWorker/SendLocation/Error: " + e.getMessage());
            return Result.failure();
        }
    }
}

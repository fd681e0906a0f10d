/*
 * Checks five runtime permissions against the application context and publishes each result
 * through its own LiveData. Nothing is checked until checkPermissions runs, so each LiveData has
 * no value before then. Calling it again refreshes all five values.
 */
package com.torverio.ui.startup

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.torverio.rcApplication

class StartupViewModel : ViewModel() {
    val app: rcApplication by lazy { rcApplication.getInstance() }

    /* Разрешения */
    private val mPermissionNotifications = MutableLiveData<Boolean>()
    private val mPermissionCamera = MutableLiveData<Boolean>()
    private val mPermissionCalls = MutableLiveData<Boolean>()
    private val mPermissionLocationFine = MutableLiveData<Boolean>()
    private val mPermissionLocationBackground = MutableLiveData<Boolean>()
    val permissionNotifications: LiveData<Boolean> get() = mPermissionNotifications
    val permissionCamera: LiveData<Boolean> get() = mPermissionCamera
    val permissionCalls: LiveData<Boolean> get() = mPermissionCalls
    val permissionLocationFine: LiveData<Boolean> get() = mPermissionLocationFine
    val permissionLocationBackground: LiveData<Boolean> get() = mPermissionLocationBackground

    /**
     * Uses LiveData.setValue, so this must be called on the main thread.
     */
    fun checkPermissions()
    {
        // Notifications need a runtime grant only from Android 13 (TIRAMISU); older versions
        // report true.
        mPermissionNotifications.value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.isPermissionGranted(android.Manifest.permission.POST_NOTIFICATIONS)
        } else true

        mPermissionCamera.value = app.isPermissionGranted(android.Manifest.permission.CAMERA)

        mPermissionCalls.value = app.isPermissionGranted(android.Manifest.permission.CALL_PHONE)

        mPermissionLocationFine.value = app.isPermissionGranted(android.Manifest.permission.ACCESS_FINE_LOCATION)

        // Background location is a separate permission only from Android 10 (Q), so earlier
        // versions report true, while fine location is checked on every version.
        mPermissionLocationBackground.value = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            app.isPermissionGranted(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else true
    }
}

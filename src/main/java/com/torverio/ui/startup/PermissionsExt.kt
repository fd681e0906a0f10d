/*
 * Permission helpers: one asks the system about a permission now, the other reads a
 * permission-request result array.
 */
package com.torverio.ui.startup

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Checks whether the given permission is granted.
 */
fun Context.isPermissionGranted(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Reads only the first entry; an empty array counts as not granted.
 */
fun IntArray.isPermissionGranted(): Boolean =
    this.isNotEmpty() && this[0] == PackageManager.PERMISSION_GRANTED

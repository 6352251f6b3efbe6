// Stand-in for XXPermissions (XXPermissions, Permission, OnPermissionCallback): checks the granted permissions; no system dialog is shown, so a request reports granted only when all are already granted.
package com.hjq.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object Permission {
    const val WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE"
    const val READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE"
    const val CAMERA = "android.permission.CAMERA"
}

interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)

    /** never: the system would not ask again (no rationale to show). */
    fun onDenied(permissions: List<String>, never: Boolean)
}

class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = mutableListOf<String>()

    fun permission(permission: String) = apply { permissions += permission }

    fun request(callback: OnPermissionCallback) {
        // Android gives no rationale for a permission never requested, so an ungranted permission
        // reports never as true on its first request here; the library would ask the user first.
        val denied = permissions.filter { ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED }
        if (denied.isEmpty()) callback.onGranted(permissions.toList(), true)
        else callback.onDenied(denied, denied.any { !ActivityCompat.shouldShowRequestPermissionRationale(activity, it) })
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = XXPermissions(activity)

        /** Opens the app's system settings screen. */
        @JvmStatic
        fun startPermissionActivity(activity: Activity, vararg permissions: String) {
            activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
        }
    }
}

/*
 * Requests storage or camera permission through XXPermissions and calls the optional
 * IPermissionCallBack when a grant is reported. A denial opens one of three showPermission
 * dialogs: a plain denial offers a retry that runs the same check again. A permanent denial splits
 * on the stored user's userType between opening the system permission screen and clearing the app
 * data. The two check methods follow the same branches and share no state, so each call starts its
 * own request and its own dialog chain. Cancel in every dialog exits the app, so callBack never
 * hears of a denial.
 */
package com.xh.dict.common

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.xh.component.base.BaseApplication
import com.xuehai.provider.core.db.CPVDUserData

/**
 * Every denial path ends in a blocking dialog, and cancelling it exits the app.
 */
object PermissionHelper {

    /**
     * Requests write and read external storage together.
     */
    fun checkFilePermission(activity: Activity, callBack: IPermissionCallBack? = null) {

        // Both permissions go into one request, so a single callback object receives the outcome
        // for the pair.
        XXPermissions.with(activity)
            .permission(Permission.WRITE_EXTERNAL_STORAGE)
            .permission(Permission.READ_EXTERNAL_STORAGE)
            .request(object : OnPermissionCallback {
                // The all flag is not checked, so callBack fires as soon as onGranted is called.
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    callBack?.onGranted()
                }

                // The list of denied permissions is not read, so a denial of either permission, or
                // of both, leads to the same dialogs.
                override fun onDenied(permissions: List<String>, never: Boolean) {
                    // never is true when the system will no longer show its own prompt, so a plain
                    // retry would not help.
                    if (never) {
                        // The user is looked up only on a permanent denial; a null user fails the
                        // check below and takes the clear-data branch.
                        val user = CPVDUserData.getUser(activity)
                        // Users with userType 4 are sent to the system settings screen. Everyone
                        // else is offered clearing the app data.
                        if (user != null && 4 == user.userType) {
                            showPermission(activity, "所需权限", "如果没有存储权限，此应用无法正常工作。打开应用程序设置屏幕以修改应用程序权限",
                                "取消", "确定", object : DialogCallback {
                                    override fun onConfirm() {
                                        // This call is given no result callback, so coming back
                                        // from the settings screen does not call callBack; a later
                                        // check has to.
                                        XXPermissions.startPermissionActivity(activity,
                                            Permission.WRITE_EXTERNAL_STORAGE,
                                            Permission.READ_EXTERNAL_STORAGE)
                                    }

                                    override fun onCancel() {
                                        BaseApplication.getApplication().exitApp()
                                    }
                                })
                        } else {
                            // Here the buttons read as exiting the app for now (cancel) and
                            // clearing the app data (confirm).
                            showPermission(activity, "所需权限", "存储功能无使用权限，需清除应用数据。",
                                "暂时退出应用", "清除应用数据", object : DialogCallback {
                                    override fun onConfirm() {
                                        // The service is fetched only when the user confirms, from
                                        // the same activity that requested the permission.
                                        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                        // ActivityManager.clearApplicationUserData exists only
                                        // from API 19 (KITKAT). On older devices confirming does
                                        // nothing.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                            try {
                                                // The boolean result is ignored, and an exception is
                                                // only printed, so confirm never reports a failure
                                                // to anyone.
                                                activityManager.clearApplicationUserData()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }

                                    override fun onCancel() {
                                        BaseApplication.getApplication().exitApp()
                                    }
                                })
                        }
                    } else {
                        // Here the system can still prompt, so confirm re-runs the request and
                        // cancel exits; repeated denials loop through this dialog until the user
                        // grants, denies for good or quits.
                        showPermission(activity, "您拒绝了该权限", "请授予权限，否则应用无法正常工作",
                            "取消", "确定", object : DialogCallback {
                                override fun onConfirm() {
                                    // Retrying calls this method again, so each further denial
                                    // shows another dialog.
                                    checkFilePermission(activity, callBack)
                                }

                                override fun onCancel() {
                                    BaseApplication.getApplication().exitApp()
                                }
                            })
                    }
                }
            })
    }


    /**
     * Same flow as checkFilePermission, applied to the camera permission.
     */
    fun checkCameraPermission(activity: Activity, callBack: IPermissionCallBack? = null) {

        // The dialog texts below are the same strings that checkFilePermission uses.
        XXPermissions.with(activity).permission(Permission.CAMERA)
            .request(object : OnPermissionCallback {
                // As in the storage path, all is not checked, so callBack fires on any reported
                // grant.
                override fun onGranted(permissions: List<String>, all: Boolean) {
                    callBack?.onGranted()
                }

                override fun onDenied(permissions: List<String>, never: Boolean) {
                    if (never) {
                        // A null user, or any userType other than 4, takes the clear-data branch.
                        val user = CPVDUserData.getUser(activity)
                        if (user != null && 4 == user.userType) {
                            showPermission(activity, "所需权限", "如果没有存储权限，此应用无法正常工作。打开应用程序设置屏幕以修改应用程序权限",
                                "取消", "确定", object : DialogCallback {
                                    override fun onConfirm() {
                                        // The settings screen is opened for the camera permission
                                        // only.
                                        XXPermissions.startPermissionActivity(activity, Permission.CAMERA)
                                    }

                                    override fun onCancel() {
                                        BaseApplication.getApplication().exitApp()
                                    }
                                })
                        } else {
                            showPermission(activity, "所需权限", "存储功能无使用权限，需清除应用数据。",
                                "暂时退出应用", "清除应用数据", object : DialogCallback {
                                    override fun onConfirm() {
                                        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                                            try {
                                                // The result is ignored and an exception is only
                                                // printed, as in the storage path.
                                                activityManager.clearApplicationUserData()
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                    }

                                    override fun onCancel() {
                                        BaseApplication.getApplication().exitApp()
                                    }
                                })
                        }
                    } else {
                        showPermission(activity, "您拒绝了该权限", "请授予权限，否则应用无法正常工作",
                            "取消", "确定", object : DialogCallback {
                                override fun onConfirm() {
                                    // Retrying re-requests the camera permission with the same
                                    // callback.
                                    checkCameraPermission(activity, callBack)
                                }

                                override fun onCancel() {
                                    BaseApplication.getApplication().exitApp()
                                }
                            })
                    }
                }
            })
    }
}

/*
 * PermissionHelper calls onGranted when XXPermissions reports a grant.
 */
package com.xh.dict.common

/** Told when the requested permissions were granted; denial is handled by PermissionHelper. */
interface IPermissionCallBack {
    fun onGranted()
}

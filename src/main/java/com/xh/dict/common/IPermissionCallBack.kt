package com.xh.dict.common

/** Told when the requested permissions were granted; denial is handled by PermissionHeleper. */
interface IPermissionCallBack {
    fun onGranted()
}

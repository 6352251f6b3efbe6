/*
 * Callback pair for showPermission; each method runs after the dialog is dismissed.
 */
package com.xh.dict.common

/** The two buttons of a confirm dialog (see showPermission). */
interface DialogCallback {
    fun onConfirm()
    fun onCancel()
}

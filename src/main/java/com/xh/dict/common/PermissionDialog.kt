/*
 * Builds and shows a two-button dialog from the dialog_permission layout, fills in the four texts
 * and routes each button to one DialogCallback method. Each click dismisses the dialog, runs the
 * callback, then reports the click through the SensorsData tracking helper.
 */
package com.xh.dict.common

import android.app.AlertDialog
import android.content.Context
import android.widget.TextView
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.xh.daily.R

/**
 * The dialog cannot be cancelled, so one of its two buttons is the only way to close it.
 */
fun showPermission(
    context: Context?,
    titleText: String?,
    contentText: String?,
    negativeText: String?,
    positiveText: String?,
    callback: DialogCallback,
) {
    val builder = AlertDialog.Builder(context, R.style.TransparentDialog)
    builder.setCancelable(false)
    val dialog = builder.show()
    // The layout is set after show() and replaces the builder's default content. The views below
    // exist only after this call.
    dialog.setContentView(R.layout.dialog_permission)
    // The layout must contain all four ids. Otherwise findViewById returns null and the non-null
    // TextView assignment throws.
    val title: TextView = dialog.findViewById(com.xh.view.R.id.title)
    val content: TextView = dialog.findViewById(com.xh.view.R.id.content)
    val cancel: TextView = dialog.findViewById(R.id.cancel)
    val submit: TextView = dialog.findViewById(R.id.submit)

    // A null text leaves its view empty.
    title.text = titleText
    content.text = contentText
    cancel.text = negativeText
    submit.text = positiveText

    // The dialog is dismissed before the callback runs, so a retry that opens a new dialog does
    // not stack on this one.
    cancel.setOnClickListener { view ->
        dialog.dismiss()
        callback.onCancel()
        // The click is reported only after the callback returns, so a callback that throws skips
        // the report.
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    submit.setOnClickListener { view ->
        dialog.dismiss()
        callback.onConfirm()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}

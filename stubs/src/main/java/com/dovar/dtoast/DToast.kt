// Stand-in for DToast: a toast with a custom view, shown as an android.widget.Toast.
package com.dovar.dtoast

import android.content.Context
import android.view.View
import android.widget.Toast

class DToast private constructor(context: Context) {
    private val toast = Toast(context.applicationContext ?: context)

    @Suppress("DEPRECATION")
    fun setView(view: View) = apply { toast.view = view }

    fun setGravity(gravity: Int) = apply { toast.setGravity(gravity, 0, 0) }

    fun show() {
        toast.duration = Toast.LENGTH_SHORT
        toast.show()
    }

    companion object {
        @JvmStatic
        fun make(context: Context) = DToast(context)
    }
}

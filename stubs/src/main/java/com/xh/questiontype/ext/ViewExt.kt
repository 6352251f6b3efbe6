// Stand-in for the question-type library's ViewExt: visibility and click helpers.
package com.xh.questiontype.ext

import android.view.View

/** Both as plain functions (ViewExt.gone(view)) and as member extensions (view.gone()). */
object ViewExt {
    fun visible(view: View) {
        view.visibility = View.VISIBLE
    }

    fun gone(view: View) {
        view.visibility = View.GONE
    }

    fun onClick(view: View, block: (View) -> Unit) {
        view.setOnClickListener { block(it) }
    }

    @JvmName("visibleExt")
    fun View.visible() = visible(this)

    @JvmName("goneExt")
    fun View.gone() = gone(this)
}

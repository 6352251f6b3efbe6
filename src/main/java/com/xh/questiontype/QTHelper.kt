// Finds the screen that takes answer photos for a question view.
package com.xh.questiontype

import android.content.ContextWrapper
import android.view.View

object QTHelper {
    /** Implemented by an Activity that can take an answer photo. */
    interface InputWriteAnswerModeListener {
        /**
         * Takes photo [inputWriteIndex] for answer [index] of question [questionId], then calls
         * [callback] with (questionId, index, inputWriteIndex, file path or null, width px, height px).
         */
        fun takePhoto(
            questionId: String?, index: Int, inputWriteIndex: Int,
            callback: (String?, Int, Int, String?, Int, Int) -> Unit
        )
    }

    /** The Activity (or other context) around [view] that takes photos, or null. */
    fun getInputWriteAnswerModeListener(view: View): InputWriteAnswerModeListener? {
        var context = view.context
        // Walks the ContextWrapper chain, e.g. a ContextThemeWrapper around an Activity, until a
        // context implements the interface.
        while (context !is InputWriteAnswerModeListener) {
            // A context that is not a ContextWrapper, or a null base context, ends the walk with
            // null.
            context = (context as? ContextWrapper)?.baseContext ?: return null
        }
        // The loop exits only when context implements the interface, so here it is smart-cast to
        // the return type.
        return context
    }
}

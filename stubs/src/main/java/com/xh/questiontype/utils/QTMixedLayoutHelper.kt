// Stand-in for the question-type library's QTMixedLayoutHelper (landscape/portrait split layout).
package com.xh.questiontype.utils

import android.app.Activity
import android.view.View
import com.xh.questiontype.QTQuestionView

/** The split layout is not rebuilt: the question view keeps its own layout. */
object QTMixedLayoutHelper {
    @Suppress("UNUSED_PARAMETER")
    fun applyLandscapePortraitMixedMode(activity: Activity, root: View, questionView: QTQuestionView) {
    }
}

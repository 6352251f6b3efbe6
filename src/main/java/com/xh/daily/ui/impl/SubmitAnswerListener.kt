/*
 * Receives the result of an answer submission and clears the activity's isSubmittingQuestion flag
 * on both success and error, logging the question id either way.
 */
package com.xh.daily.ui.impl

import android.util.Log
import com.xh.daily.R
import com.xh.daily.network.AbstractOnApiListener
import com.xh.daily.network.request.GroupSubmitSpec
import com.xh.daily.network.response.RequestFailBean
import com.xh.daily.utils.toast

class SubmitAnswerListener(private val spec: GroupSubmitSpec, private val activity: MainActivity):
    AbstractOnApiListener<String>() {
    override fun onSuccess(data: String?) {
        Log.d("TopicTrainingUpload", "submitAnswerPayload success questionId=${spec.submitQuestionId}")
        activity.isSubmittingQuestion = false
        // The success toast appears only when the target scene type is 4; other scenes finish
        // silently.
        if (spec.targetSceneType == 4) {
            "提交成功".toast()
        }
    }

    override fun onError(bean: RequestFailBean?) {
        Log.e("TopicTrainingUpload", "submitAnswerPayload error questionId=${spec.submitQuestionId} code=${bean?.errorCode} tip=${bean?.tipInfo} custom=${bean?.customMsg}")
        // The error toast uses customMsg first, then tipInfo, then the bundled failure string.
        activity.isSubmittingQuestion = false
        (bean?.customMsg ?: bean?.tipInfo ?: activity.getString(R.string.topic_training_submit_failed)).toast()
    }
}

/*
 * Drives a sequential upload chain. Each success merges the returned entries into the shared
 * uploaded map and asks the activity to upload the path at index plus one. Any error ends the
 * chain by passing null to onComplete. Progress calls are forwarded to the activity.
 */
package com.xh.daily.ui.impl

import android.util.Log
import com.xh.daily.network.ResourceUploadManager

class HandwritingUploadListener(private val uploaded: MutableMap<String, String>,
                                private val activity: MainActivity,
                                private val filePaths: List<String>,
                                private val traceId: String,
                                private val index: Int,
                                private val onComplete: (Map<String, String>?) -> Unit): ResourceUploadManager.ResourceUploadListener {
    override fun onSuccess(map: MutableMap<String, String>) {
        uploaded.putAll(map)
        // Continue with the next path
        activity.uploadHandwritingPaths(filePaths, traceId, index + 1, uploaded, onComplete)
    }

    /**
     * Nothing is retried, and the entries already collected are not passed on.
     */
    override fun onError(e: Throwable?) {
        Log.e("TopicTrainingUpload", "[$traceId] upload error", e)
        onComplete.invoke(null)
    }

    override fun showProgress(vararg args: String) {
        activity.showProgress(*args)
    }

    override fun hideProgress() {
        activity.hideProgress()
    }
}

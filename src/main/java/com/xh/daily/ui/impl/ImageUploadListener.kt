/*
 * Handles one step of a sequential attachment upload. On success it looks up the remote path keyed
 * by the attachment's local url and appends a new Attachment with that path and the original type
 * to uploaded. It then calls MainActivity.uploadAt for index plus one. An error or a missing path
 * ends the chain with onComplete(false).
 */
package com.xh.daily.ui.impl

import com.xh.daily.bean.Attachment
import com.xh.daily.bean.MessageBean
import com.xh.daily.network.ResourceUploadManager
import com.xh.daily.utils.toast
import com.xh.xhcore.common.http.strategy.LogUtils

class ImageUploadListener(val attachment: Attachment,
                          val onComplete: (Boolean) -> Unit,
                          val uploaded: MutableList<Attachment>,
                          val index: Int,
                          val attachments: MutableList<Attachment>,
                          val activity: MainActivity,
                          val bean: MessageBean): ResourceUploadManager.ResourceUploadListener {
    override fun onSuccess(map: MutableMap<String, String>?) {
        LogUtils.d("xhhyj", "图片上传成功！filePath:${map?.get(attachment.url)}")
        val filePath = map?.get(attachment.url)
        // A null map, a missing key or a blank value all count as failure, so an empty path is
        // never added to uploaded.
        if (filePath.isNullOrBlank()) {
            onComplete.invoke(false)
            return
        }
        uploaded.add(Attachment(filePath, attachment.type))
        // Continue with the next attachment
        MainActivity.uploadAt(attachments, activity, bean, uploaded, onComplete, index + 1)
    }

    override fun onError(e: Throwable?) {
        "图片上传失败".toast()
        LogUtils.d("xhhyj", "图片上传失败！code:${e?.message}")
        onComplete.invoke(false)
    }

    override fun showProgress(vararg args: String) {
        activity.showProgress(*args)
    }

    override fun hideProgress() {
        activity.hideProgress()
    }
}

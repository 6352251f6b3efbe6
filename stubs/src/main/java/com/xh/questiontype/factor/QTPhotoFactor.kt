// Stand-in for the question-type library's QTPhotoFactor: the photo answer slot.
package com.xh.questiontype.factor

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.xh.questiontype.bean.QTPhotoResultEntity
import com.xh.questiontype.bean.QTResultEntity
import java.io.File

object QTPhotoFactor {
    /** Adds a preview of [photo] to [photoList]. */
    @Suppress("UNUSED_PARAMETER")
    fun initAddEditPhotoAnswerView(type: Int, result: QTResultEntity, photo: QTPhotoResultEntity, photoList: LinearLayout) {
        val path = photo.filePath ?: return
        val size = (photoList.resources.displayMetrics.density * 160).toInt()
        photoList.addView(ImageView(photoList.context).apply { setImageURI(Uri.fromFile(File(path))) },
            LinearLayout.LayoutParams(size, size))
    }

    /**
     * Photo slot: the photos already taken, a "拍照" button (tag "qt_take_photo") that calls
     * [takePhoto] with the photo list, and, when [showWrite], a "手写" button that calls [changeToWrite].
     */
    @Suppress("UNUSED_PARAMETER")
    fun initSciencePhotoEditLayout(
        context: Context, index: Int, result: QTResultEntity, type: Int, editable: Boolean,
        showWrite: Boolean, showDelete: Boolean, changeToWrite: () -> Unit,
        takePhoto: (LinearLayout, View) -> Unit
    ): View {
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val photos = LinearLayout(context)
        result.photoStuReply?.forEach { initAddEditPhotoAnswerView(type, result, it, photos) }
        root.addView(photos)
        val buttons = LinearLayout(context)
        buttons.addView(TextView(context).apply {
            text = "拍照"
            tag = "qt_take_photo"
            setPadding(24, 12, 24, 12)
            setOnClickListener { takePhoto(photos, it) }
        })
        if (showWrite) buttons.addView(TextView(context).apply {
            text = "手写"
            setPadding(24, 12, 24, 12)
            setOnClickListener { changeToWrite() }
        })
        root.addView(buttons)
        return root
    }
}

/*
 * Supplies a FlowLayout with one view per TagRelationInfo, inflating item_tag and writing the tag
 * name into tv_tag.
 */
package com.xh.daily.ui.impl

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.xh.daily.R
import com.xh.daily.network.response.TagRelationInfo
import com.xh.daily.view.tagflowlayout.AbstractTagAdapter
import com.xh.daily.view.tagflowlayout.FlowLayout

class TopicTagAdapter(private val tags: MutableList<TagRelationInfo> ): AbstractTagAdapter<TagRelationInfo>(tags) {
    override fun getView(parent: FlowLayout?, position: Int, t: TagRelationInfo?): View? {
        val tagView = LayoutInflater.from(parent?.context).inflate(R.layout.item_tag, parent, false)
        val tvTagName = tagView.findViewById<TextView>(R.id.tv_tag)
        // A null tag or a null name gives an empty label instead of the text null.
        tvTagName.text = t?.tagName ?: ""
        return tagView
    }
}

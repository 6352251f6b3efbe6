/*
 * Turns a list of byte result codes into icon tags for a flow layout, inflating one item view per
 * code.
 */
package com.xh.daily.ui.impl

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.xh.daily.R
import com.xh.daily.view.tagflowlayout.AbstractTagAdapter
import com.xh.daily.view.tagflowlayout.FlowLayout

class ResultStateTagAdapter(private val states :  List<Byte> ) : AbstractTagAdapter<Byte>(states) {

    override fun getView(parent: FlowLayout?, position: Int, t: Byte) : View {
        // Inflated with attachToRoot false, so the flow layout adds the returned view itself.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_result_state, parent, false)
        val stateView = view.findViewById<ImageView>(R.id.iv_num)
        // Code 1 shows the right icon and 3 the half-right icon; every other code, such as 0 or 2,
        // falls through to the wrong icon.
        when (t){
            1.toByte() -> stateView.setImageResource(R.mipmap.ic_question_right)
            3.toByte() -> stateView.setImageResource(R.mipmap.ic_question_half_right)
            else -> stateView.setImageResource(R.mipmap.ic_question_wrong)
        }

        return view
    }
}

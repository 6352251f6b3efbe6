/*
 * Supplies one tag view per state byte to a FlowLayout, inflating item_result_state and choosing
 * the icon in iv_num from the byte value.
 */
package com.xh.daily.ui.impl

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.xh.daily.R
import com.xh.daily.view.tagflowlayout.AbstractTagAdapter
import com.xh.daily.view.tagflowlayout.FlowLayout

class StateTagAdapter(val states: MutableList<Byte>) : AbstractTagAdapter<Byte>(states) {
    override fun getView(parent: FlowLayout?, position: Int, t: Byte): View {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_result_state, parent, false)
        val ivNum = view.findViewById<ImageView>(R.id.iv_num)
        // Only 1 and 3 get their own icons; every other value, including 0 or any unknown byte,
        // shows ic_question_wrong.
        when(t) {
            1.toByte() -> ivNum.setImageResource(R.mipmap.ic_question_right)
            3.toByte() -> ivNum.setImageResource(R.mipmap.ic_question_half_right)
            else -> ivNum.setImageResource(R.mipmap.ic_question_wrong)
        }
        return view
    }
}

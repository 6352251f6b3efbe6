/*
 * Shows a dropdown popup listing six fixed school subjects, each with a numeric id, and passes the
 * tapped subject to the caller-assigned block. Each call to show rebuilds that list, sets up the
 * RecyclerView and hands the list and callback to the nested Adapter. It then posts to the anchor
 * view so that measuring and display happen later. The window takes its size from the root view's
 * natural measured size. A one-shot layout listener then places the arrow images against the
 * anchor.
 */
package com.xh.daily.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.xh.daily.R
import com.xh.daily.bean.Subject
import com.xh.dict.common.wrapper.shakeClickNoMsg
import com.xh.xhcore.common.util.DensityUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class SubjectPopup(
    context: Context
) : BasePopupWindow(context) {

    private var rlvSubject : RecyclerView? = null
    private val adapter = Adapter()

    private var subjects : MutableList<Subject>? = null

    /**
     * Handed to the adapter only inside show, so assigning it after show takes effect on the next
     * show.
     */
    var block : ((Subject) -> Unit)? = null

    private fun initSubjects(){
        subjects = mutableListOf<Subject>().apply {
            add(Subject("语文",1))
            add(Subject("数学",2))
            add(Subject("英语",3))
            add(Subject("物理",7))
            add(Subject("化学",8))
            add(Subject("生物",9))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.popup_subject
    }


    override fun initPopupView(rootView: View) {
        // 透明遮罩背景
        setAlphaBackground(true)
        rlvSubject = rootView.findViewById(R.id.rlv_subject)

    }

    override fun show(view: View){
        // Returns without showing when no popup root view exists.
        getPopupRootView() ?: return
        initSubjects()
        rlvSubject?.layoutManager = LinearLayoutManager(context)
        rlvSubject?.setHasFixedSize(true)
        rlvSubject?.itemAnimator = null
        // The count check stops repeated show calls from stacking one extra divider each time.
        if (rlvSubject?.itemDecorationCount == 0) rlvSubject?.addItemDecoration(getItemDecoration(context))
        rlvSubject?.adapter = adapter
        // The list cannot be null here because initSubjects assigned it just before.
        adapter.setData(subjects!!,block)
        // The measure, size and show steps run from the anchor view's message queue, after the
        // current work finishes.
        view.post(object : Runnable {
            override fun run() {
                if (getPopupRootView() == null) {
                    return
                }
                // Two zero specs mean UNSPECIFIED, so the root reports its full content size, and
                // that size becomes the window's width and height.
                getPopupRootView()?.measure(0, 0)
                setWidth(getPopupRootView()?.measuredWidth!!)
                setHeight(getPopupRootView()?.measuredHeight!!)
                val upArrowImage = getUpArrowImage()
                val downArrowImage = getDownArrowImage()

                // The arrow adjustment waits for layout so that isAboveAnchor reflects where the
                // window was actually placed, and the listener removes itself so it runs once.
                getPopupRootView()?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        if (upArrowImage != null && downArrowImage != null) {
                            PopupWindowUtil.autoAdjustArrowPos(getPopupRootView(), view, upArrowImage, downArrowImage, isAboveAnchor)
                        }
                        getPopupRootView()?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    }

                })

                showAsDropDown(view, 0, 0)

            }
        })

    }

    /**
     * The defaults give a 1 dp line, and a color string that Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    fun getItemDecoration(context: Context, size: Float = 1f, color: String = "#1AFFFFFF"): RecyclerView.ItemDecoration {
        return HorizontalDividerItemDecoration.Builder(context)
            .color(Color.parseColor(color))
            .size(DensityUtil.dp2px(size))
            .build()
    }

    class Adapter : RecyclerView.Adapter<Adapter.Holder>() {

        var block : ((Subject) -> Unit)? = null

        private var subjects : List<Subject> = mutableListOf()

        /**
         * Swaps in the given list reference and redraws every row.
         */
        fun setData(subjects: List<Subject>,block: ((Subject) -> Unit)? =null){
            this.subjects = subjects
            this.block = block
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            return Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_popup_subject,parent,false))
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.setData(subjects[position],position)
        }

        override fun getItemCount(): Int {
            return subjects.size
        }

        inner class Holder(itemView : View) : RecyclerView.ViewHolder(itemView){

            /**
             * The click handler is registered again on every bind with the current item, so a
             * recycled row reports the subject it now shows.
             */
            fun setData(item : Subject,position : Int){
                itemView.findViewById<TextView>(R.id.tv_subject).apply {
                    text = item.name
                }
                // The block is read at click time, so it calls whichever callback the latest
                // setData installed.
                itemView.shakeClickNoMsg {
                    block?.invoke(item)
                }
            }
        }

    }

}

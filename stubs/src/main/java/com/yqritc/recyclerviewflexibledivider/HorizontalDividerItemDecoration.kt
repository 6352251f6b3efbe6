// Stand-in for flexible-divider's HorizontalDividerItemDecoration: a line of the given colour and size under every item but the last.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerItemDecoration private constructor(color: Int, private val size: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    private fun isLast(view: View, parent: RecyclerView): Boolean =
        parent.getChildAdapterPosition(view) >= (parent.adapter?.itemCount ?: 0) - 1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (isLast(view, parent)) 0 else size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (isLast(child, parent)) continue
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin + child.translationY.toInt()
            c.drawRect(parent.paddingLeft.toFloat(), top.toFloat(), (parent.width - parent.paddingRight).toFloat(), (top + size).toFloat(), paint)
        }
    }

    class Builder(context: Context) {
        /**
         * The context is ignored and an unset colour stays this fixed grey, unlike
         * flexible-divider, which without a colour draws the theme's list-divider drawable.
         */
        private var color = 0xFFCCCCCC.toInt()
        private var size = 2

        fun color(color: Int) = apply { this.color = color }

        fun size(size: Int) = apply { this.size = size }

        fun build() = HorizontalDividerItemDecoration(color, size)
    }
}

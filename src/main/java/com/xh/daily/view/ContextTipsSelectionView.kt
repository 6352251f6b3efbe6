/*
 * Draws an adjustable selection rectangle with corner handles and a confirm button, and reports
 * the user's choice through two callbacks. A touch-down sorts the finger position into a DragMode
 * (button, outside area, corner, edge or interior) and stores it in mode. Each move applies the
 * finger's delta to the matching sides, then normalizeSelection enforces the minimum size and the
 * view bounds before a redraw. A touch-up fires a callback only if the finger lifts in the zone
 * where it went down, and confirmRect is rebuilt on every draw for the hit tests to read.
 */
package com.xh.daily.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.xh.daily.R
import kotlin.math.abs
import kotlin.math.max

class ContextTipsSelectionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    /**
     * Both callbacks are optional and are invoked only from ACTION_UP; onConfirmSelection receives
     * the selection as whole pixels clamped to the view.
     */
    var onCancelSelection: (() -> Unit)? = null
    var onConfirmSelection: ((Rect) -> Unit)? = null

    private val selectionRect = RectF()

    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#1A00bc7d")
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#00bc7d")
        style = Paint.Style.STROKE
        strokeWidth = dp(2f)
    }

    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color =  Color.parseColor("#00bc7d")
        style = Paint.Style.FILL
    }

    private val confirmPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#333333")
        style = Paint.Style.FILL
    }

    private val contentPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#ffffff")
        style = Paint.Style.FILL
        textSize = dp(18f)
    }

    private val handleRadius = dp(6f)

    /**
     * A touch this close to an edge grabs that edge or corner, so a touch up to 24dp outside the
     * rectangle can still resize it.
     */
    private val touchSlop = dp(24f)

    private val minSelectionSize = dp(72f)

    private enum class DragMode {
        NONE, MOVE, LEFT, RIGHT, TOP, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CONFIRM, CANCEL
    }

    private val confirmRadius = dp(10f)
    private val confirmWidth = dp(90f)
    private val confirmHeight = dp(40f)
    private val confirmMargin = dp(22f)
    private val confirmPaddingTop = dp(10f)
    private val confirmPaddingLeft = dp(16f)
    private val confirmMarginLeft = dp(40f)

    private val confirmRect = RectF()

    /**
     * Icon drawn inside the confirm button, decoded once when the view is created.
     */
    private val bitmap = BitmapFactory.decodeResource(resources, R.mipmap.ic_query_ai)

    /**
     * Set on ACTION_DOWN and kept for the whole gesture; both updateSelection and the ACTION_UP
     * checks read it.
     */
    private var mode = DragMode.NONE

    /**
     * Position of the previous event, so each move applies only the distance travelled since the
     * last one.
     */
    private var lastX = 0f
    private var lastY = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Seeds a centred rectangle only while the selection is still empty, so later size changes
        // keep the user's selection; for a 1000x2000 view it becomes (210, 640, 790, 1360).
        if (selectionRect.isEmpty && w > 0 && h > 0) {
            val selectionWidth = w * 0.58f
            val selectionHeight = h * 0.36f
            selectionRect.set(
                (w - selectionWidth) / 2f,
                (h - selectionHeight) / 2f,
                (w + selectionWidth) / 2f,
                (h + selectionHeight) / 2f
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawOverlay(canvas)
        canvas.drawRect(selectionRect, borderPaint)
        drawHandles(canvas)
        drawConfirm(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Stops scrolling parents from intercepting the gesture until ACTION_UP or
                // ACTION_CANCEL releases it.
                parent?.requestDisallowInterceptTouchEvent(true)
                lastX = event.x
                lastY = event.y
                // The button is tested first because it can overlap the rectangle or its edge band
                // when it is pushed down to the view's top.
                if (isInsideConfirm(event.x, event.y)) {
                    mode = DragMode.CONFIRM
                } else if (isInsideCancel(event.x, event.y)) {
                    mode = DragMode.CANCEL
                } else {
                    mode = detectDragMode(event.x, event.y)
                }
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                updateSelection(event.x - lastX, event.y - lastY)
                lastX = event.x
                lastY = event.y
                return true
            }

            MotionEvent.ACTION_UP -> {
                // Sliding off the button or out of the cancel area before lifting drops the tap.
                if (mode == DragMode.CONFIRM && isInsideConfirm(event.x, event.y)) {
                    onConfirmSelection?.invoke(toBoundedRect())
                }
                if (mode == DragMode.CANCEL && isInsideCancel(event.x, event.y)) {
                    onCancelSelection?.invoke()
                }
                mode = DragMode.NONE
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                mode = DragMode.NONE
                parent?.requestDisallowInterceptTouchEvent(false)
                return true
            }

            else -> return true
        }
    }

    private fun drawOverlay(canvas: Canvas) {
        canvas.drawRect(selectionRect, overlayPaint)
    }

    private fun drawHandles(canvas: Canvas) {
        val corners = listOf(
            selectionRect.left to selectionRect.top,
            selectionRect.right to selectionRect.top,
            selectionRect.left to selectionRect.bottom,
            selectionRect.right to selectionRect.bottom
        )
        corners.forEach { (x, y) ->
            canvas.drawCircle(x, y, handleRadius, handlePaint)
        }
    }

    private fun drawConfirm(canvas: Canvas) {
        // The button's right edge lines up with the selection's right edge, and it sits
        // confirmMargin above the top; with density 1 and top at 30, aboveCy is 30 - 20 - 22 =
        // -12, so cy rises to 20 and the button overlaps the selection.
        val cx = selectionRect.right - confirmWidth / 2
        val aboveCy = selectionRect.top - confirmHeight / 2 - confirmMargin
        val cy = max(aboveCy, confirmHeight / 2)

        // confirmRect is both drawn and hit-tested, so taps match the last drawn position. It
        // stays empty until the first draw, so no touch can hit it before then.
        confirmRect.set(
            cx - confirmWidth / 2,
            cy - confirmHeight / 2,
            cx + confirmWidth / 2,
            cy + confirmHeight / 2
        )
        canvas.drawRoundRect(confirmRect, confirmRadius, confirmRadius, confirmPaint)

        canvas.drawBitmap(
            bitmap,
            confirmRect.left + confirmPaddingLeft,
            confirmRect.top + confirmPaddingTop,
            contentPaint,
        )
        // The y value is the text baseline, 25dp below the button's top.
        canvas.drawText(
            "问AI",
            confirmRect.left + confirmMarginLeft,
            confirmRect.top + confirmPaddingTop * 2.5f,
            contentPaint,
        )
    }

    private fun isInsideConfirm(x: Float, y: Float): Boolean {
        return confirmRect.contains(x, y)
    }

    /**
     * Cancel covers points outside the button, the rectangle, and the touchSlop bands along its
     * sides and at its corners.
     */
    private fun isInsideCancel(x: Float, y: Float): Boolean {
        return !isInsideConfirm(x, y) && DragMode.NONE == detectDragMode(x, y)
    }

    /**
     * Corners are checked before edges, so a touch within touchSlop of two sides picks the corner;
     * with density 1 and the rectangle at left 100, top 100, bottom 400, a touch at (110, 90)
     * gives TOP_LEFT and one at (110, 300) gives LEFT.
     */
    private fun detectDragMode(x: Float, y: Float): DragMode {
        val nearLeft = abs(x - selectionRect.left) <= touchSlop
        val nearRight = abs(x - selectionRect.right) <= touchSlop
        val nearTop = abs(y - selectionRect.top) <= touchSlop
        val nearBottom = abs(y - selectionRect.bottom) <= touchSlop

        return when {
            nearLeft && nearTop -> DragMode.TOP_LEFT
            nearRight && nearTop -> DragMode.TOP_RIGHT
            nearLeft && nearBottom -> DragMode.BOTTOM_LEFT
            nearRight && nearBottom -> DragMode.BOTTOM_RIGHT
            nearLeft && y in selectionRect.top..selectionRect.bottom -> DragMode.LEFT
            nearRight && y in selectionRect.top..selectionRect.bottom -> DragMode.RIGHT
            nearTop && x in selectionRect.left..selectionRect.right -> DragMode.TOP
            nearBottom && x in selectionRect.left..selectionRect.right -> DragMode.BOTTOM
            selectionRect.contains(x, y) -> DragMode.MOVE
            else -> DragMode.NONE
        }
    }

    private fun updateSelection(dx: Float, dy: Float) {
        when (mode) {
            // MOVE shifts the whole rectangle and every other mode moves only the named sides;
            // NONE, CONFIRM and CANCEL return early with no redraw.
            DragMode.MOVE -> selectionRect.offset(dx, dy)
            DragMode.LEFT -> selectionRect.left += dx
            DragMode.RIGHT -> selectionRect.right += dx
            DragMode.TOP -> selectionRect.top += dy
            DragMode.BOTTOM -> selectionRect.bottom += dy
            DragMode.TOP_LEFT -> {
                selectionRect.left += dx
                selectionRect.top += dy
            }

            DragMode.TOP_RIGHT -> {
                selectionRect.right += dx
                selectionRect.top += dy
            }

            DragMode.BOTTOM_LEFT -> {
                selectionRect.left += dx
                selectionRect.bottom += dy
            }

            DragMode.BOTTOM_RIGHT -> {
                selectionRect.right += dx
                selectionRect.bottom += dy
            }

            else -> return
        }
        normalizeSelection()
        invalidate()
    }

    /**
     * The mode name decides which side gives way when the rectangle is too small: modes naming
     * LEFT or TOP move that side, and all others move the right or bottom side. With density 1, a
     * LEFT drag to left 180, right 200 sets left to 200 - 72 = 128.
     */
    private fun normalizeSelection() {
        if (selectionRect.width() < minSelectionSize) {
            if (mode.name.contains("LEFT")) {
                selectionRect.left = selectionRect.right - minSelectionSize
            } else {
                selectionRect.right = selectionRect.left + minSelectionSize
            }
        }
        if (selectionRect.height() < minSelectionSize) {
            if (mode.name.contains("TOP")) {
                selectionRect.top = selectionRect.bottom - minSelectionSize
            } else {
                selectionRect.bottom = selectionRect.top + minSelectionSize
            }
        }

        // Out-of-bounds rectangles are shifted rather than clipped, so pushing the left edge 10px
        // past 0 also moves the right edge 10px to the right.
        if (selectionRect.left < 0f) selectionRect.offset(-selectionRect.left, 0f)
        if (selectionRect.top < 0f) selectionRect.offset(0f, -selectionRect.top)
        if (selectionRect.right > width) selectionRect.offset(width - selectionRect.right, 0f)
        if (selectionRect.bottom > height) selectionRect.offset(0f, height - selectionRect.bottom)
    }

    /**
     * Each coordinate is truncated to an Int, then clamped to the view's width or height.
     */
    private fun toBoundedRect(): Rect {
        return Rect(
            selectionRect.left.toInt().coerceIn(0, width),
            selectionRect.top.toInt().coerceIn(0, height),
            selectionRect.right.toInt().coerceIn(0, width),
            selectionRect.bottom.toInt().coerceIn(0, height)
        )
    }

    private fun dp(value: Float): Float {
        return value * resources.displayMetrics.density
    }
}

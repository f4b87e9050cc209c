package com.cylario.android.bubble

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.cylario.android.R

/**
 * A TextView drawn on a speech bubble: a rounded rectangle in bubbleColor with a triangular arrow
 * on the side arrowLocation names (left, right, top, bottom; top by default). The arrow sits
 * arrowPosition px from the start of that side, or in its middle when arrowCenter is set.
 */
class BubbleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val arrowWidth: Float
    private val angle: Float
    private val arrowHeight: Float
    private var arrowPosition: Float
    private val arrowLocation: Int
    private val arrowCenter: Boolean
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private val rect = RectF()

    init {
        val density = resources.displayMetrics.density
        val a = context.obtainStyledAttributes(attrs, R.styleable.BubbleView)
        arrowWidth = a.getDimension(R.styleable.BubbleView_arrowWidth, 8 * density)
        angle = a.getDimension(R.styleable.BubbleView_angle, 8 * density)
        arrowHeight = a.getDimension(R.styleable.BubbleView_arrowHeight, 8 * density)
        arrowPosition = a.getDimension(R.styleable.BubbleView_arrowPosition, 12 * density)
        arrowLocation = a.getInt(R.styleable.BubbleView_arrowLocation, LOCATION_TOP)
        arrowCenter = a.getBoolean(R.styleable.BubbleView_arrowCenter, false)
        paint.color = a.getColor(R.styleable.BubbleView_bubbleColor, Color.WHITE)
        a.recycle()
        paint.style = Paint.Style.FILL
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Moves the arrow to position px from the start of its side, e.g. from the left edge for a top
     * arrow.
     */
    fun setmArrowPosition(position: Float) {
        arrowPosition = position
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        rect.set(
            if (arrowLocation == LOCATION_LEFT) arrowHeight else 0f,
            if (arrowLocation == LOCATION_TOP) arrowHeight else 0f,
            if (arrowLocation == LOCATION_RIGHT) w - arrowHeight else w,
            if (arrowLocation == LOCATION_BOTTOM) h - arrowHeight else h
        )
        path.reset()
        path.addRoundRect(rect, angle, angle, Path.Direction.CW)
        val horizontal = arrowLocation == LOCATION_TOP || arrowLocation == LOCATION_BOTTOM
        val sideLength = if (horizontal) w else h
        // The arrow's left (or top) corner; it is kept on the side.
        val start = (if (arrowCenter) (sideLength - arrowWidth) / 2 else arrowPosition - arrowWidth / 2)
            .coerceIn(0f, maxOf(0f, sideLength - arrowWidth))
        when (arrowLocation) {
            LOCATION_LEFT -> {
                path.moveTo(arrowHeight, start)
                path.lineTo(0f, start + arrowWidth / 2)
                path.lineTo(arrowHeight, start + arrowWidth)
            }
            LOCATION_RIGHT -> {
                path.moveTo(w - arrowHeight, start)
                path.lineTo(w, start + arrowWidth / 2)
                path.lineTo(w - arrowHeight, start + arrowWidth)
            }
            LOCATION_BOTTOM -> {
                path.moveTo(start, h - arrowHeight)
                path.lineTo(start + arrowWidth / 2, h)
                path.lineTo(start + arrowWidth, h - arrowHeight)
            }
            else -> {
                path.moveTo(start, arrowHeight)
                path.lineTo(start + arrowWidth / 2, 0f)
                path.lineTo(start + arrowWidth, arrowHeight)
            }
        }
        path.close()
        canvas.drawPath(path, paint)
        super.onDraw(canvas)
    }

    companion object {
        // The values of the arrowLocation enum in attrs.xml.
        private const val LOCATION_LEFT = 0
        private const val LOCATION_RIGHT = 1
        private const val LOCATION_TOP = 2
        private const val LOCATION_BOTTOM = 3
    }
}

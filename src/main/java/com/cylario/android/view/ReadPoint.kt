/*
 * Draws a filled, anti-aliased circle in a fixed color, as large as fits centered in the view.
 */
package com.cylario.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class ReadPoint : View {

    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f
    private var paint: Paint? = null

    constructor(context: Context) : this(context, null)

    /**
     * Creates the paint; the one-argument constructor comes here too.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 0f
            color = Color.parseColor("#db4040")
            style = Paint.Style.FILL_AND_STROKE
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Center and radius are computed on the first draw with a nonzero width and then kept, so
        // later size changes do not update them; e.g. a 20 by 12 view gives center (10, 6) and
        // radius 6, the smaller half.
        if (centerX == 0f) {
            centerX = width * 0.5f
            centerY = height * 0.5f
            if (centerX > centerY) {
                radius = centerY
            } else {
                radius = centerX
            }
        }
        paint?.let {
            canvas?.drawCircle(centerX, centerY, radius, paint!!)
        }
    }
}

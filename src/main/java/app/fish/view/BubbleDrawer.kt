package app.fish.view

import android.graphics.Canvas

/**
 * One bubble as BubbleView draws it; state tells BubbleView how often to draw it per frame.
 */
interface BubbleDrawer {
    var state: Int
    fun setColor2(color: String)
    fun setMinSize(size: Int)
    fun draw(canvas: Canvas?)
    fun pause()
}

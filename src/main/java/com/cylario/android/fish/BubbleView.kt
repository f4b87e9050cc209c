/*
 * Animates a set of bubble drawers on a plain View by having each draw pass schedule the next one.
 * While running is true, draw paints the bubbles, sleeps 10 ms and posts another invalidate. Every
 * size change rebuilds the bubbles for the new width and height and restarts that cycle. pause
 * stops the cycle and pauses each bubble.
 */
package com.cylario.android.fish

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import app.fish.view.BubbleDrawer
import app.fish.view.BubbleView2

class BubbleView : View {



    private var paint: Paint? = null
    private var width = 0
    private var height = 0
    private var running = false
    private var bubbles: ArrayList<BubbleDrawer> = ArrayList()


    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint().apply {
            color = Color.WHITE
        }
    }

    /**
     * 画布暂停
     */
    fun pause() {
        Log.e("jskldjflksdjfks","pause")
        running=false;
        bubbles.forEach {
            Log.e("jskldjflksdjfks","pause"+it.toString())
            it.pause()
        }
    }





    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // When the view is stopped or has no bubbles, nothing is drawn and no invalidate is
        // posted, so the cycle stays ended until resume or initBubbles.
        if (running && bubbles.size > 0) {
            try {
                Log.e("bubbleView","0")
                if (canvas != null) {
                    // State 0 bubbles are drawn at most twice per frame; states 0 and 2 count towards that limit
                    var count = 0
                    for (bubbleDrawer in bubbles) {
                        with(bubbleDrawer) {
                            when(state){
                                0 ->{
                                    if(count<2){
                                        draw(canvas)
                                        count++
                                    }
                                }
                                1 ->{
                                    draw(canvas)
                                }
                                2 ->{
                                    draw(canvas)
                                    count++
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.e("bubbleview", e.toString())
            } finally {
                // draw runs on the UI thread, so every frame holds that thread for 10 ms before
                // the next invalidate is queued.
                Thread.sleep(10)
            }
            if (running) {
                postInvalidate()
            }
        }
    }

    /**
     * Only restarts the redraw cycle; nothing is called on the bubbles here.
     */
    fun resume() {
        running = true
        postInvalidate()

    }


    /**
     * 初始化圆点效果, 此时的视图应该有大小信息
     * @param num
     * @param initSize
     *
     * 创造水泡
     */
    fun initBubbles(num: Int, initSize: Int) {
        bubbles.clear()
        if (num>=0) {
            // The range is inclusive, so num + 1 bubbles are made; setBubbleInfo(16) gives 17.
            // Each bubble gets the current width and height, which are 0 until onSizeChanged has
            // run.
            for (i in 0..num) {
                val bubbleView = BubbleView2(i, width, height)
                //设置大小
                bubbleView.setMinSize(initSize)
                bubbles.add(bubbleView)
            }
        }
        // This sets running even after pause, so a resize restarts drawing.
        running=true
        postInvalidate()
    }




    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        bubbles.forEach { it.pause() }
    }

    fun setBubbleColor(color: String) {
        // Only the bubbles that exist now get the color; a later initBubbles replaces the list
        // with new bubbles.
        bubbles.forEach { it.setColor2(color) }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
        setBubbleInfo(16);
    }

    fun setBubbleInfo(size: Int) {
        initBubbles(size, 20)
    }

}

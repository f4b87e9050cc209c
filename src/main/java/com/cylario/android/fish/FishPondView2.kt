/*
 * Draws fish on a plain View through a self-repeating draw. While running, each pass draws every
 * fish, sleeps 2 ms and posts another invalidate. setFishInfo rebuilds eleven fish and starts the
 * loop. activateFish records one fish as current and sends it toward a target point at 60% of the
 * width, with the height from ViewUtils.dp2px(context, 90). The current-fish methods then act on
 * that fish alone.
 */
package com.cylario.android.fish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import app.fish.view.Fish
import app.fish.view.FishView
import app.fish.listener.FishListener
import app.util.ViewUtils
import com.cylario.android.R
import java.util.Random

class FishPondView2 : View {

    private var width = 0
    private var height = 0
    private var targetX = 0f
    private var targetY = 0f
    private var running = false
    private var fishBitmap1: Bitmap? = null
    private var fishBitmap2: Bitmap? = null
    private var paint: Paint? = null
    private var currentFish: Fish? = null
    private var transListener: FishListener? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initResources()
    }

    private fun initResources() {
        fishBitmap1 = BitmapFactory.decodeResource(resources, R.mipmap.fish1)
        fishBitmap2 = BitmapFactory.decodeResource(resources, R.mipmap.fish2)
        paint = Paint().apply {
            color = Color.WHITE
        }
        paint?.style = Paint.Style.STROKE
    }

    fun pauseDrawing() {
        Log.e("jskldjflksdjfks", "pause")
        running = false
    }

    fun resumeDrawing() {
        running = true
        postInvalidate()
    }
    private var fishes: ArrayList<Fish> = ArrayList()

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        // Returning here posts no invalidate, so the loop stays stopped until resumeDrawing or
        // setFishInfo.
        if (!running || fishes.size <= 0) {
            return
        }
        try {
            Log.e("fishpondView", "0")
            if (canvas != null) {
                fishes.forEach {
                    it.draw(canvas)
                }
            }
        } catch (e: java.lang.Exception) {
            Log.e("fishpondView", e.toString())
        } finally {
            // This sleep runs on the UI thread for every frame.
            Thread.sleep(2)
        }

        if (running) {
            postInvalidate()
        }
    }

    fun releaseFish(id: Int) {
        Log.e("ififififif", "fish release id=" + id)
        for (fish in fishes) {
            if (fish.fish.id == id) {
                fish.wander()
                break
            }
        }
    }

    /**
     * flee picks flee over aimAt. Only the first fish with the id becomes currentFish; if none
     * matches, currentFish keeps the previous fish.
     */
    fun activateFish(id: Int, flee: Boolean) {
        for (fish in fishes) {
            if (fish.fish.id == id) {
                currentFish = fish
                if (flee) {
                    fish.flee(targetX, targetY)
                } else {
                    fish.aimAt(targetX, targetY)
                }
                break
            }
        }
    }
    fun moveCurrentFish() {
        currentFish?.apply {
            aimAt(targetX, targetY)
        }
    }

    fun pauseCurrentFish() {
        currentFish?.pause()
    }

    fun resetCurrentFish() {
        currentFish?.resume()
    }
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        width = w
        height = h
        // For example, a 1080 px width gives a targetX of 648.
        targetX = w * 0.6f
        targetY = ViewUtils.dp2px(context, 90).toFloat()

    }
    fun setFishInfo(size: Int) {
        // Fish take the current width and height and the listener set at this moment, so call this
        // after onSizeChanged and setOnFishTransListener.
        fishes.clear()
        for (i in 0..10) {
            val view = FishView(
                i,
                if (Random().nextInt(2) == 0) fishBitmap1 else fishBitmap2,
                width,
                height
            )
            view.listener = transListener
            fishes.add(view)
        }
        resumeDrawing();
    }

    fun setFishToSpecilLocById(id: Int) {
        // The running flag is passed as the flee flag. While drawing, the fish is sent to flee;
        // while paused, aimAt is called instead.
        activateFish(id, running)
    }



    fun setOnFishTransListener(listener: FishListener?) {
        transListener = listener
    }



}

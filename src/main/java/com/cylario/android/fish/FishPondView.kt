/*
 * Animates fish on a transparent SurfaceView that is placed on top, drawing from an executor
 * thread instead of through invalidate. surfaceCreated starts a loop that locks the holder's
 * canvas, clears it and draws every fish. The loop ends when running is cleared or a newer surface
 * starts its own loop. setFishInfo builds eleven FishView instances from the last measured size.
 * The id-based methods call aimAt, flee or wander on the matching fish, using a fixed target
 * point.
 */
package com.cylario.android.fish

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import app.constant.AppConstants
import app.fish.listener.FishListener
import app.fish.view.Fish
import app.fish.view.FishView
import com.cylario.android.R
import java.util.Random

class FishPondView : SurfaceView, SurfaceHolder.Callback {

    private var holder: SurfaceHolder? = null
    private var canvas: Canvas? = null
    private var viewWidth = 0
    private var viewHeight = 0
    private var targetX = 0f
    private var targetY = 0f
    private var running = false
    /**
     * Raised by each surfaceCreated; a draw loop started for an earlier surface sees it and ends.
     */
    private var drawLoop = 0
    private var fishBitmap1: Bitmap? = null
    private var fishBitmap2: Bitmap? = null
    private var paint: Paint? = null
    private var transListener: FishListener? = null
    private var fishes: ArrayList<Fish> = ArrayList()
    private var activeFishId: Int = -1
    private var targetFishId: Int = -1

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews()
    }

    fun moveToTarget() {
        // This uses targetFishId, which is set by setFishToSpecilLocById. It is -1 before that
        // call, so no fish moves unless some fish's id is -1.
        for (fish in fishes) {
            if (fish.fish.id == targetFishId) {
                fish.aimAt(targetX, targetY)
                Log.e("jslkdjklsdjf", "3")
                break
            }
        }
        Log.e("jslkdjklsdjf", "5->" + activeFishId)
    }

    private fun initViews() {
        // 获取鱼图片资源
        fishBitmap1 = BitmapFactory.decodeResource(resources, R.mipmap.fish1)
        fishBitmap2 = BitmapFactory.decodeResource(resources, R.mipmap.fish2)

        // 初始化画笔
        paint = Paint().apply {
            color = Color.RED
        }

        // 设置SurfaceHolder回调
        holder = getHolder()?.apply {
            addCallback(this@FishPondView)
        }

        // 设置背景透明
        setZOrderOnTop(true)
        holder?.setFormat(PixelFormat.TRANSLUCENT)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        viewHeight = h
        // For example, a 1000 × 800 view gives a target point of (600, 248).
        targetX = w * 0.6f
        targetY = h * 0.31f
    }

    fun setFishInfo(size: Int) {
        // Filled aside and swapped in whole, so the draw loop never sees the list change.
        val fishes: ArrayList<Fish> = ArrayList()
        // The range is inclusive, so eleven fish are made. Each fish gets one of the two bitmaps
        // at random and the listener set at this moment, so setOnFishTransListener must be called
        // first to reach these fish.
        for (i in 0..10) {
            val view = FishView(
                i,
                if (Random().nextInt(2) == 0) fishBitmap1 else fishBitmap2,
                viewWidth,
                viewHeight
            )
            view.listener = transListener
            fishes.add(view)
        }
        this.fishes = fishes
    }

    override fun surfaceCreated(p0: SurfaceHolder) {
        Log.e("jskldjflksdjfks", "surfaceCreated")
        // 创建SurfaceView后立即开始绘制
        running = true
        val loop = ++drawLoop
        AppConstants.getCachedExecutor().execute {
            // running is cleared by pauseDrawing or surfaceDestroyed. Only the next surfaceCreated
            // sets it again.
            while (running && loop == drawLoop) {
                try {
                    try {
                        Log.e("fishpondView", "0")

                        // lockCanvas gives null when the surface is not available. That frame is
                        // then skipped and the loop tries again at once.
                        canvas = this@FishPondView.holder?.lockCanvas()
                        Log.e("fishpondView", "01")
                        canvas?.let {
                            // 清空画布
                            if (running) {
                                // CLEAR wipes the previous frame to full transparency, so only
                                // this frame's fish show.
                                canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                                for (fish in fishes) {
                                    fish.draw(canvas)
                                }
                            }
                        }
                    } catch (e: java.lang.Exception) {
                        Log.e("fishpondView", e.toString())
                    }
                } finally {
                    // canvas is reassigned on every pass, so a null from this pass's lockCanvas
                    // leaves nothing to post. The canvas is posted only while the surface is still
                    // valid.
                    if (canvas != null) {
                        val surface = this@FishPondView.holder?.surface
                        if (surface != null && surface.isValid) {
                            this@FishPondView.holder?.unlockCanvasAndPost(
                                canvas
                            )
                        }
                    }
                }
            }
        }
    }


    fun pauseDrawing() {
        Log.e("jskldjflksdjfks", "pause")
        running = false
    }
    override fun surfaceChanged(p0: SurfaceHolder, p1: Int, p2: Int, p3: Int) {
        Log.e("jskldjflksdjfks", "surfaceChanged")
    }

    override fun surfaceDestroyed(p0: SurfaceHolder) {
        Log.e("jskldjflksdjfks", "surfaceDestroyed")
        running = false
    }
    /**
     * The previously active fish is sent to wander, the fish with the new id is sent to flee, and
     * the id is stored as both active and target. For example, with active 3, a call with 5 makes
     * fish 3 wander and fish 5 flee, and then active becomes 5. A repeat call with the active id
     * hits only the first branch, so that fish wanders.
     */
    fun setFishToSpecilLocById(id: Int) {
        targetFishId = id
        fishes.forEach {
            val index = it.fish.id
            if (index == activeFishId) {
                it.wander()
                Log.e("jslkdjklsdjf", "1")
            } else if (index == id) {
                it.flee(targetX, targetY)
                Log.e("jslkdjklsdjf", "2")
            }
        }
        activeFishId = id
        Log.e("jslkdjklsdjf", "4->" + activeFishId)
    }

    fun setOnFishTransListener(listener: FishListener?) {
        transListener = listener
    }

    /**
     * Only the first matching fish is released; activeFishId and targetFishId keep their values.
     */
    fun releaseFish(id: Int) {
        for (fish in fishes) {
            if (fish.fish.id == id) {
                fish.wander()
                break
            }
        }
    }

}

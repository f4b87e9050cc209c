/*
 * Draws one rising bubble per draw call. Each call moves it up by its speed and paints a
 * radial-gradient circle. Once the bubble is fully above the top edge, it is recycled with a new
 * random size and a new spot near the bottom. A repeating ValueAnimator sways x around model.x and
 * fades the bubble in. It is started lazily by draw whenever the animator is null, so reset and
 * pause both make the next draw start a fresh one.
 */
package app.fish.view

import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.Log
import android.view.animation.LinearInterpolator
import app.fish.model.BubbleModel
import java.util.Random

class BubbleView2(var id: Int,var width :Int, var height :Int) :BubbleDrawer {

    private var minSize = 30
    private val model: BubbleModel = BubbleModel()
    private  var fillPaint: Paint? = Paint()
    private var textPaint: Paint? = Paint()
    private var bubbleX = 0f
    private var bubbleY = 0f
    private var animator: ValueAnimator? = null

    init {
        fillPaint!!.style = Paint.Style.FILL
        fillPaint?.color = Color.RED
        fillPaint?.isAntiAlias = true
        textPaint!!.color = Color.GREEN
        textPaint?.textSize = 20f
        init()
    }

    private val stateIdle = 1
    private val stateRising = 2

    var defaultState = 0
    override var state = defaultState

    var color = "#4DFFFFFF"
    override fun setColor2(color: String) {
        this.color = color
    }

    override fun setMinSize(size: Int) {
        this.minSize = size
        Log.e("jskdjflskjfkls2", "size =$size")
        reset()
    }

    override fun draw(canvas: Canvas?) {
        bubbleY = bubbleY - model.speed
        // state only reports whether the bubble is still in the lower third, e.g. with height 900
        // any y greater than 600 counts as rising.
        state = if (bubbleY > height *2f/3) {
            stateRising
        } else {
            stateIdle
        }
        if (animator == null) {
            startAnimator()
            Log.e("hskldjfklsjdl$id", "start")
        }
        val shader = RadialGradient(
            bubbleX - model.width * 0.03f, bubbleY + model.width * 0.03f,
            0.5f * model.width,
            intArrayOf(Color.TRANSPARENT, Color.TRANSPARENT, Color.parseColor(color)),
            null,
            Shader.TileMode.CLAMP
        )
        fillPaint?.setShader(shader)

        canvas?.drawCircle(bubbleX, bubbleY, 0.5f * model.width, fillPaint!!)
        // Height equals width, so this fires only after the whole circle, of radius half the
        // width, is above the top edge.
        if (bubbleY + model.height < 0) {
            reset()
        }
    }

    fun randomX(): Float {
        return (Math.random() * width).toFloat()
    }

    fun randomY(): Float {
        // Start y lies in the bottom fifth, e.g. 800 up to 1000 with height 1000.
        return 4f * height/5 + (Math.random() * height *1f/5).toFloat()
    }

    fun randomSpeed(): Float {
        return 1f + Random().nextFloat() * 2f
    }


    fun init() {
        model.id = id
        reset()
    }

    fun reset() {
        // Diameter is minSize plus 0 to 29, e.g. 30 to 59 with the default of 30.
        model.width = minSize + (Math.random() * 30).toInt()
        Log.e("jskdjflskjfkls$id","bubble.mWidth=${model.width}" +",bubbleMinSize =${minSize}")
        model.height = model.width
        model.x = randomX()
        model.y = randomY()
        model.speed = randomSpeed()
        // Zero alpha plus a null animator make the next draw begin a fresh sway and fade-in for
        // the recycled bubble.
        fillPaint?.setAlpha(0)
        animator?.cancel()
        animator = null
        bubbleX = model.x
        bubbleY = model.y
        state = defaultState
    }

    fun startAnimator() {
        // Offsets 0, -2, 0, 2, 0 each second sway x by up to 2 px. Each update also adds 5 to
        // alpha until it reaches 255, which takes 51 updates from 0.
        animator = ValueAnimator.ofFloat(0f, -2f, 0f, 2f, 0f)
        animator?.interpolator = LinearInterpolator()
        animator?.addUpdateListener(AnimatorUpdateListener { animation ->
                val nextX = animation.getAnimatedValue() as Float
                bubbleX = model.x + nextX
                if (fillPaint?.alpha !=255){
                    fillPaint?.alpha = (fillPaint?.alpha ?: 0) + 5
                }
            }
        )
        animator?.duration = 1000
        // During the random delay of up to three seconds alpha stays 0, so the bubble rises unseen
        // until its animator begins.
        animator?.startDelay = (Random().nextFloat() * 3000).toLong()
        animator?.repeatMode = ValueAnimator.RESTART
        animator?.repeatCount = 999
        animator?.start()
    }

   override fun pause() {
        animator?.cancel()
        animator = null
    }
}

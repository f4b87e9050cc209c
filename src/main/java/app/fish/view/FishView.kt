/*
 * Moves and draws one bitmap fish on a canvas. Each draw first advances the FishState through
 * updateMovement according to state. Free swimming crosses the screen and bounces vertically, and
 * wandering glides toward a random target height. Touched and escaping leave the movement to an
 * AnimatorSet, started by flee or aimAt, that carries x and y toward a point over three seconds.
 * The draw then rotates the bitmap by the stored angle, scales and places it, and tints it by
 * highlight or theme mode. The listener is told of touches, arrivals and wander starts.
 */
package app.fish.view

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.animation.ValueAnimator.AnimatorUpdateListener
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.util.Log
import app.constant.AppConstants
import app.fish.listener.FishListener
import app.fish.model.FishState
import java.util.Random
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

open class FishView(var id: Int, var bitmap: Bitmap?, var screenWidth: Int, var screenHeight: Int) :
    Fish {
    /**
     * The single FishState is mutated in place and returned by getFish, so callers see each
     * frame's update.
     */
    private var fish: FishState = FishState()
    private var bodyPaint: Paint? = Paint()
    private var textPaint: Paint? = Paint()
    private val matrix: Matrix = Matrix()
    private val bounds = RectF()
    /**
     * scale is never changed in this class, but all size and position math multiplies by it.
     */
    private var scale = 1f
    private var highlighted = false
    /**
     * currentX and currentY hold the next position; updateMovement copies them into fish.x and
     * fish.y at its end.
     */
    var currentX = 0f
    var currentY = 0f
    /**
     * specialX and specialY hold the last flee or aimAt target; the x animator measures the fish
     * centre's distance to it.
     */
    private var specialX = 0f
    private var specialY = 0f
    private var animatorSet: AnimatorSet? = null
    var listener:FishListener? = null

    init {
        bodyPaint!!.style = Paint.Style.FILL
        bodyPaint?.color = Color.RED
        bodyPaint?.isAntiAlias = true
        textPaint!!.color = Color.GREEN
        textPaint?.textSize = 20f
        initRandom()
    }

    override fun flee(specialX: Float, specialY: Float) {
        // The listener hears of the touch before any state changes.
        listener?.onFishTouched(id)
        // Cancelling a running flight ends it in the escaping state, so that comes first.
        releaseAnimator()
        state = STATE_TOUCHED
        this.specialX = specialX
        this.specialY = specialY

        val halfWidth = 0.5f * fish.width * scale
        val halfHeight = 0.5f * fish.height * scale
        val fishCenterX = fish.x + halfWidth
        val fishCentery = fish.y + halfHeight
        // atan2 of centre minus target, in degrees from -180 to 180, e.g. a target straight left
        // of the centre gives 0 and one straight above gives 90.
        val angle = atan2((fishCentery - specialY).toDouble(), (fishCenterX - specialX).toDouble()).toFloat() * 180 / Math.PI
        this.fish.angle = angle.toFloat()
        Log.e("sdfsfsdfsdffff","123 ${this.fish.angle }")
        // Subtracting half the size makes the fish's centre, not its top-left corner, head for the
        // point.
        animateTo(fish.x, specialX-halfWidth, fish.y, specialY-halfHeight)
    }

    override fun resume() {
        paused = false
    }

    override fun pause() {
        paused = true
    }

    override fun getFish(): FishState {
        return fish
    }

    override fun aimAt(x: Float, y: Float) {
        specialX = x
        specialY = y
        val halfWidth = 0.5f * fish.width * scale
        val halfHeight = 0.5f * fish.height * scale
        val fishCenterX = fish.x + halfWidth
        val fishCentery = fish.y + halfHeight
        val angle = atan2((fishCentery - y).toDouble(), (fishCenterX - x).toDouble()).toFloat() * 180 / Math.PI
        this.fish.angle = angle.toFloat()
        animateTo(fish.x, x-halfWidth, fish.y, y-halfHeight)
    }

    private var wanderY = 0f
    override fun wander() {
        // A repeat call while wandering keeps the current target instead of choosing a new one.
        if (state == STATE_WANDERING) {
            return
        }
        releaseAnimator()
        fish.angle = 0f
        // The target top edge lies between 0 and screenHeight minus the height, so the whole
        // bitmap stays on screen.
        wanderY = (Math.random() * (screenHeight - fish.height)).toFloat()
        fish.speedX = randomSpeed() + 0.5f
        // Dividing by 250 fixes the glide at about 250 frames whatever the distance, e.g. 500 px
        // moves 2 px per frame.
        fish.speedY = abs(fish.y - wanderY) / 250f
        // True when the target is at or above the fish (equal or smaller y); updateMovement then
        // subtracts speedY.
        goingDown = wanderY <= fish.y
        state = STATE_WANDERING
        listener?.onWanderStart()
    }

    var stateIdle = 0
    private var goingDown = false

    override fun draw(canvas: Canvas?) {
        updateMovement(screenWidth,screenHeight)
        matrix.reset()
        val angle = fish.angle
        // A flipped fish is turned 180 degrees when level. Otherwise 180 is shifted off its angle
        // toward the other sign, e.g. 30 becomes -150 and -30 becomes 150.
        if (fish.flipped) {
            if (angle == 0f) {
                matrix.setRotate(180f, 0.5f * fish.width * scale, 0.5f * fish.height * scale)
            } else if (angle > 0) {
                matrix.setRotate(
                    fish.angle - 180,
                    0.5f * fish.width * scale,
                    0.5f * fish.height * scale
                )
            } else {
                matrix.setRotate(
                    fish.angle + 180,
                    0.5f * fish.width * scale,
                    0.5f * fish.height * scale
                )
            }
        } else {
            // Unflipped and level draws unrotated; any other angle is turned by angle minus 180,
            // e.g. 90 becomes -90.
            if (angle == 0f) {
                matrix.setRotate(0f, 0.5f * fish.width * scale, 0.5f * fish.height * scale)
            } else {
                matrix.setRotate(
                    fish.angle - 180,
                    0.5f * fish.width * scale,
                    0.5f * fish.height * scale
                )
            }
        }
        // These post steps apply after the rotation, so the turned bitmap is scaled and then
        // placed with its frame at fish.x, fish.y.
        matrix.postScale(scale, scale, 0f, 0f)
        matrix.postTranslate(fish.x, fish.y)
        bounds.set(0f, 0f, fish.width * 1f, fish.height * 1f)
        matrix.mapRect(bounds)

        // highlighted is cleared at the start of every updateMovement and set only while escaping,
        // so this tint shows only in that state.
        if (highlighted) {
            bodyPaint?.colorFilter = PorterDuffColorFilter(
                Color.parseColor("#FF9900"),
                PorterDuff.Mode.SRC_ATOP
            )
        } else {
            // Light mode draws the bitmap untinted; otherwise a fixed tint is applied.
            if (AppConstants.isLightMode) {
                bodyPaint?.colorFilter =null
            } else {
                bodyPaint?.colorFilter = PorterDuffColorFilter(Color.parseColor("#FF93B7DB"), PorterDuff.Mode.SRC_ATOP)
            }
        }
        bitmap?.let { canvas?.drawBitmap(it, matrix, bodyPaint) }
    }

    // Movement states besides stateIdle (free swimming)
    private val STATE_TOUCHED = 1
    private val STATE_ESCAPING = 2
    private val STATE_WANDERING = 3

    var state = stateIdle
        private set(newState) {
            field = newState
        }

    fun updateMovement(screenWidth: Int, screenHeight: Int) {
        highlighted = false
        // While swimming freely, speedY flips sign at the top or bottom edge and the fish is
        // clamped inside.
        if (state == stateIdle) {
            updateHorizontal(screenWidth)
            currentY = fish.y + fish.speedY
            if (currentY + fish.height * scale >= screenHeight) {
                fish.speedY = -fish.speedY
                currentY = screenHeight - fish.height * scale
            } else if (currentY <= 0) {
                fish.speedY = -fish.speedY
                currentY = 0f
            } else if (currentX == screenWidth.toFloat() || currentX == -fish.width * scale) {
                fish.speedY = randomWobble()
                currentY = fish.y + fish.speedY
            }
        } else if (state == STATE_ESCAPING) {
            currentX = fish.x
            currentY = fish.y
            highlighted = true
        } else if (state == STATE_TOUCHED) {
        } else if (state == STATE_WANDERING) {
            currentY = if (goingDown) {
                fish.y - fish.speedY
            } else {
                fish.y + fish.speedY
            }
            updateHorizontal(screenWidth)
            // Once within 0.01 px of the target, the fish snaps to it, takes a new wobble and
            // returns to free swimming.
            if (abs(currentY - wanderY) < 0.01) {
                currentY = wanderY
                fish.speedY = randomWobble()
                state = stateIdle
            }
        }
        fish.x = currentX
        fish.y = currentY
    }

    fun randomSpeed(): Float {
        // Gives 0.5 to 3.5 px per frame; wander adds 0.5, giving 1 to 4.
        return 0.5f + (Math.random() * 3.0f).toFloat()
    }

    fun randomWobble(): Float {
        // Gives a vertical speed between -0.8 and 0.8 px per frame.
        return (Random().nextFloat() - 0.5f) * 1.6f
    }

    /**
     * Passing the right edge parks x at screenWidth, turns the fish left, and gives it a new speed
     * and a random y. Passing the left edge mirrors this at minus the scaled width. Either way the
     * fish re-enters from the side it left.
     */
    fun updateHorizontal(screenWidth: Int) {
        if (fish.direction == FishState.Direction.RIGHT) {
            currentX = fish.x + fish.speedX
            fish.flipped = false
            if (currentX >= screenWidth) {
                currentX = screenWidth.toFloat()
                fish.flipped = true
                fish.direction = FishState.Direction.LEFT
                fish.speedX = randomSpeed()
                fish.y = (Math.random() * (screenHeight - fish.height)).toFloat()
            }
        } else {
            currentX = fish.x - fish.speedX
            fish.flipped = true
            if (currentX <= -fish.width * scale) {
                currentX = -fish.width * scale
                fish.flipped = false
                fish.direction = FishState.Direction.RIGHT
                fish.speedX = randomSpeed()
                fish.y = (Math.random() * (screenHeight - fish.height)).toFloat()
            }
        }
    }

    /**
     * initRandom calls this from the constructor, so an override runs before the subclass's own
     * properties are initialised.
     */
    open fun onFishCreated(fish: FishState) {}

    fun initRandom() {
        fish.id = id
        // A null bitmap gives a zero-size fish.
        fish.width = if (bitmap == null) 0 else bitmap!!.width
        fish.height = if (bitmap == null) 0 else bitmap!!.height
        fish.x = (Math.random() * screenWidth).toFloat()
        // y is kept between 0 and screenHeight minus the height so the bitmap fits vertically.
        fish.y = (Math.random() * (screenHeight - fish.height)).toFloat()
        fish.speedX = randomSpeed()
        fish.speedY = randomWobble()
        // nextInt(2) gives 0 for a flipped left-facing fish; for 1 it faces right and flipped
        // keeps its false default.
        val randomDirection = Random().nextInt(2)
        if (randomDirection == 0) {
            fish.flipped = true
            fish.direction = FishState.Direction.LEFT
        } else {
            fish.direction = FishState.Direction.RIGHT
        }
        onFishCreated(fish)
        Log.e("randomDirection",randomDirection.toString())
    }

    private var paused = false
    fun releaseAnimator() {
        // Does nothing when no set exists; otherwise it cancels the set and drops the reference so
        // the next flight starts clean.
        if (animatorSet != null) {
            animatorSet!!.cancel()
            animatorSet = null
        }
    }

    fun animateTo(x: Float, specialFinalX: Float,fromY:Float, specialFinalY:Float) {
        // A flee/aim still running would otherwise keep writing x and y beside the new one.
        releaseAnimator()
        val halfWidth = 0.5f * fish.width * scale
        val halfHeight = 0.5f * fish.height * scale
        val animator = ValueAnimator.ofFloat(x, specialFinalX)
        animator?.addUpdateListener(AnimatorUpdateListener { animation ->
                val nextX = animation.animatedValue as Float
                currentX = nextX
                fish.x = nextX

                val fishCenterX = fish.x + halfWidth
                val fishCentery = fish.y + halfHeight
                // This is the distance from the target point to the fish's centre, using the y the
                // other animator last wrote.
                val distance = sqrt((specialX - fishCenterX).toDouble().pow(2.0) + (specialY - fishCentery).toDouble().pow(2.0))
            Log.e("jslkdjklsjdfkl$id","distance=$distance ,halfWidth + 90=${halfWidth + 90} fishCenterX=$fishCenterX ,fishCentery=${fishCentery},specialX=${specialX}"+"specialY=${specialY}")

                // Within half the width plus 90 px of the target, e.g. 140 px for a 100 px wide
                // fish, the flight stops early. The state becomes escaping, the set is cancelled
                // and the listener hears of the arrival.
                if (distance < halfWidth + 90) {
                    state = STATE_ESCAPING
                    animatorSet?.cancel()
                    animatorSet = null
                    listener?.onFishArrived(id)
                }
                Log.e("jslkdjklsjdfkl$id","nextX=$currentX ,end=$specialFinalX ,nexty=$currentY ,endy = $specialFinalY")


            }
        )
        animator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // If the x animator ends, the fish switches to escaping as well.
                state = STATE_ESCAPING
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        val y = ValueAnimator.ofFloat(fromY, specialFinalY)?.apply {
            addUpdateListener { animation ->
                val nextY = animation.animatedValue as Float
                currentY = nextY
                fish.y = nextY

            }
        }
        // Both animators play together for 3000 ms, so x and y reach their ends at the same moment
        // unless the arrival check stops them first.
        animatorSet = AnimatorSet()
        animatorSet?.duration = 3000
        animatorSet?.playTogether(animator,y)
        animatorSet?.start()
    }
}

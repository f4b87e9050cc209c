package com.cylario.android.view.voice

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AnimationUtils
import com.cylario.android.R

/**
 * The "playing" indicator: a row of bars in indicatorColor that scale up and down one after the
 * other while the view is visible and attached. The bars fill at most maxWidth x maxHeight of the
 * view; an unconstrained view asks for minWidth x minHeight. Only this one indicator is drawn, so
 * indicatorName is not read.
 */
class AVLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val minWidth: Int
    private val maxWidth: Int
    private val minHeight: Int
    private val maxHeight: Int
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val scales = FloatArray(BAR_COUNT) { 1f }
    private val animators = ArrayList<ValueAnimator>()
    private val barRect = RectF()

    init {
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.AVLoadingIndicatorView, defStyleAttr, R.style.AVLoadingIndicatorView
        )
        minWidth = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_minWidth, 24)
        maxWidth = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_maxWidth, 48)
        minHeight = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_minHeight, 24)
        maxHeight = a.getDimensionPixelSize(R.styleable.AVLoadingIndicatorView_maxHeight, 48)
        paint.color = a.getColor(R.styleable.AVLoadingIndicatorView_indicatorColor, Color.WHITE)
        a.recycle()
    }

    /**
     * Fades the view in and makes it visible, which starts the bars.
     */
    fun smoothToShow() {
        startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in))
        visibility = VISIBLE
    }

    /**
     * Stops the bars where they are; the view keeps its visibility.
     */
    fun stopAnimation() {
        for (animator in animators) {
            animator.removeAllUpdateListeners()
            animator.cancel()
        }
        animators.clear()
        postInvalidate()
    }

    private fun startAnimation() {
        if (visibility != VISIBLE || animators.isNotEmpty()) {
            return
        }
        // Each bar shrinks to 40% and back in 1 s, the next one 150 ms later.
        for (i in 0 until BAR_COUNT) {
            val animator = ValueAnimator.ofFloat(1f, 0.4f, 1f)
            animator.duration = 1000
            animator.startDelay = i * 150L
            animator.repeatCount = ValueAnimator.INFINITE
            animator.addUpdateListener {
                scales[i] = it.animatedValue as Float
                postInvalidate()
            }
            animators.add(animator)
            animator.start()
        }
    }

    override fun setVisibility(visibility: Int) {
        if (getVisibility() != visibility) {
            super.setVisibility(visibility)
            if (visibility == GONE || visibility == INVISIBLE) {
                stopAnimation()
            } else {
                startAnimation()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startAnimation()
    }

    override fun onDetachedFromWindow() {
        stopAnimation()
        super.onDetachedFromWindow()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desiredWidth = minWidth + paddingLeft + paddingRight
        val desiredHeight = minHeight + paddingTop + paddingBottom
        setMeasuredDimension(
            resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
            resolveSizeAndState(desiredHeight, heightMeasureSpec, 0)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val areaWidth = minOf(width - paddingLeft - paddingRight, maxWidth).toFloat()
        val areaHeight = minOf(height - paddingTop - paddingBottom, maxHeight).toFloat()
        if (areaWidth <= 0 || areaHeight <= 0) {
            return
        }
        // Bars and gaps are equally wide: 5 bars take 9 slots.
        val barWidth = areaWidth / (BAR_COUNT * 2 - 1)
        val left = paddingLeft + (width - paddingLeft - paddingRight - areaWidth) / 2
        val centerY = paddingTop + (height - paddingTop - paddingBottom) / 2f
        for (i in 0 until BAR_COUNT) {
            val barHeight = areaHeight * scales[i]
            val x = left + i * 2 * barWidth
            barRect.set(x, centerY - barHeight / 2, x + barWidth, centerY + barHeight / 2)
            canvas.drawRoundRect(barRect, barWidth / 2, barWidth / 2, paint)
        }
    }

    companion object {
        private const val BAR_COUNT = 5
    }
}

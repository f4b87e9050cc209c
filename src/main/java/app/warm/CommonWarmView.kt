/*
 * A dialog-style view whose button label, tips text or custom content, and close-icon visibility
 * are stored by setters and applied when initViews runs, so those setters must be called before
 * then. Every button click goes through onButtonClick, which passes it on as a ButtonType to the
 * confirm listener, as a choice to the choose listener, or as a close to commonListener.
 * showChoose, showReplay and setChoose1Num change views directly and need the layout's views to be
 * findable. The panel springs in and animates out, and both motions drive the percent of the same
 * guideline.
 */
package app.warm

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import app.util.ProgressHelper
import app.util.UserManager
import app.util.ViewUtils
import com.cylario.android.R
import com.cylario.android.fragment.view.BaseNoAnimView
import com.cylario.android.fragment.view.BaseWarmView

/**
 * Common warm view. To show extra buttons call showChoose or showReplay;
 * for custom content call setMyView.
 */
class CommonWarmView(context: Context) : BaseNoAnimView(context) {
    /**
     * Read by isCancelable; it is set by disableBack and never cleared here.
     */
    var canNotBack = false
    /**
     * Custom content that initViews puts into frame_box in place of the tips text once setMyView
     * has been called.
     */
    private var contentView2: BaseWarmView? = null
    var hideCloseIcon = false
    private var confirmListener: OnConfirmListener? = null
    private var chooseListener: OnChooseListener? = null
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Label for btn_know, applied in initViews.
     */
    private var btnText = "确认"
    private var normalTipsText = ""
    /**
     * Turned off by setMyView; initViews uses it to choose between the tips text and the custom
     * content.
     */
    private var useDefaultTips = true

    /**
     * Empties the cache, so later lookups go back to findViewById.
     */
    override fun clearViews() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up and stores it when found; a null result is not
     * cached, so a missing id is searched again on every call.
     */
    override fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    override fun getLayoutId(): Int = R.layout.layout_common_warm

    override fun initViews() {
        (findCachedView(R.id.btn_know) as Button).text = btnText
        (findCachedView(R.id.img_close) as ImageView).setColorFilter(Color.WHITE)
        // The flag is read only here, so hideCloseButton takes effect the next time initViews
        // runs.
        if (hideCloseIcon) {
            ProgressHelper.hideView(findCachedView(R.id.img_close) as ImageView)
        }
        if (useDefaultTips) {
            (findCachedView(R.id.tv_tips) as TextView).text = normalTipsText
        } else {
            (findCachedView(R.id.frame_box) as FrameLayout).removeAllViews()
            // The custom content spans the box's width, takes its own height and is centered.
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            contentView2?.layoutParams = params
            (findCachedView(R.id.frame_box) as FrameLayout).addView(contentView2)
        }
        (findCachedView(R.id.btn_know) as Button).setOnClickListener(this)
        (findCachedView(R.id.img_close) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.btn_retry) as Button).setOnClickListener(this)
        (findCachedView(R.id.btn_open_vip) as Button).setOnClickListener(this)
        (findCachedView(R.id.btn_publish) as Button).setOnClickListener(this)
        (findCachedView(R.id.lin_choose1) as ConstraintLayout).setOnClickListener(this)
        (findCachedView(R.id.btn_choose2) as Button).setOnClickListener(this)
    }

    override fun loadData() {

    }

    override fun onButtonClick(v: View?) {
        // A null view or an id not listed here matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.btn_know -> {
                confirmListener?.onConfirm(ButtonType.NORMAL)
            }
            R.id.img_close -> {
                // The close icon reports to the inherited commonListener rather than to
                // confirmListener.
                commonListener?.onClose()
            }
            R.id.btn_retry -> {
                confirmListener?.onConfirm(ButtonType.RETRY)
            }
            R.id.btn_open_vip -> {
                confirmListener?.onConfirm(ButtonType.TOBEVIP)
            }
            R.id.btn_publish -> {
                confirmListener?.onConfirm(ButtonType.PUBLISH)
            }
            R.id.lin_choose1 -> {
                chooseListener?.onFirstChoice()
            }
            R.id.btn_choose2 -> {
                chooseListener?.onSecondChoice()
            }
        }
    }

    override fun releaseResources() {

    }

    enum class ButtonType {
        NORMAL,
        RETRY,
        PUBLISH,
        TOBEVIP
    }

    fun disableBack() {
        canNotBack = true
    }

    fun hideCloseButton() {
        hideCloseIcon = true
    }

    fun interface OnConfirmListener {
        fun onConfirm(type: ButtonType)
    }

    /**
     * Replaces the single confirm button with the two-choice row; the first choice is the
     * lin_choose1 container and the second is a button.
     */
    fun showChoose(choose1Text: String, choose2Text: String) {
        ProgressHelper.hideView(findCachedView(R.id.btn_know) as Button)
        ProgressHelper.showView(findCachedView(R.id.lin_choose) as LinearLayout)
        (findCachedView(R.id.tv_choose1) as TextView).text = choose1Text
        (findCachedView(R.id.btn_choose2) as Button).text = choose2Text
    }

    fun showReplay() {
        ProgressHelper.hideView(findCachedView(R.id.btn_know) as Button)
        ProgressHelper.showView(findCachedView(R.id.lin_replay) as LinearLayout)
        // When UserManager.isVip is true for this context, btn_open_vip is hidden and the other
        // replay buttons stay.
        if (UserManager.isVip(context)) {
            ProgressHelper.hideView(findCachedView(R.id.btn_open_vip) as Button)
        }
    }

    fun setBtnText(btnText: String) {
        this.btnText = btnText
    }

    fun setChoose1Num(num: String) {
        ProgressHelper.showView(findCachedView(R.id.cons_continue_num) as ConstraintLayout)
        (findCachedView(R.id.tv_continue_num) as TextView).text = num
    }

    /**
     * This also switches initViews from the tips text to this view, which then replaces everything
     * in frame_box.
     */
    fun setMyView(diyView: BaseWarmView) {
        useDefaultTips = false
        contentView2 = diyView
    }

    fun setNormalTipsText(tips: String) {
        normalTipsText = tips
    }

    fun setOnChooseListener(listener: OnChooseListener?) {
        chooseListener = listener
    }

    fun setOnComfirmListener(listener: OnConfirmListener?) {
        confirmListener = listener
    }

    interface OnChooseListener {
        fun onFirstChoice()
        fun onSecondChoice()
    }

    /**
     * Springs the guideline from the bottom of the screen to 45% of its height. The spring works
     * in pixels: on a 2000 px screen it starts at 2000 and rests at 900, and each update divides
     * by the height, which gives percents from 1.0 down to 0.45. A damping ratio below 1 lets it
     * overshoot slightly before it settles.
     */
    override fun playEnterAnimation() {
        val screenHeight = ViewUtils.getScreenSize()[1]
        SpringAnimation(
            findCachedView(R.id.guid3) as Guideline,
            DynamicAnimation.TRANSLATION_Y
        ).let { animation ->
            SpringForce(screenHeight * 0.45f).apply {
                dampingRatio = 0.75f
                stiffness = 400f
            }.let { spring ->
                animation.addUpdateListener { _, value, _ ->
                    applySpringGuideline(screenHeight, value)
                }
                animation.spring = spring
                animation.setStartValue(screenHeight * 1.0f)
                animation.start()
            }
        }
    }

    private fun applySpringGuideline(height: Int, value: Float) {
        (findCachedView(R.id.guid3) as Guideline?)?.setGuidelinePercent(value / height)
    }

    override fun getOutAnim(): Animator? {
        // Reverses the enter motion: the guideline percent runs from its resting 0.45 back to 1.0
        // over 300 ms and slows toward the end.
        val animator = ValueAnimator.ofFloat(0.45f, 1f)
        animator.addUpdateListener { animator ->
            applyAnimatorGuideline(animator)
        }
        animator.duration = 300
        animator.interpolator = DecelerateInterpolator()
        return animator
    }

    private fun applyAnimatorGuideline(animator: ValueAnimator) {
        val value = animator.animatedValue as Float
        (findCachedView(R.id.guid3) as Guideline?)?.setGuidelinePercent(value)
    }

    /**
     * Reports the view as cancelable unless disableBack has been called.
     */
    override fun isCancelable(): Boolean {
        return !canNotBack
    }
}

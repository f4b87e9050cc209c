/*
 * Shows a dialog card with a text string over a blurred copy of the home screen. initViews fills
 * in the text, registers with EventBus and posts a request for the home view bitmap. The
 * BackHomeViewBitmap reply is blurred by Glide into img_bg and faded in. Entry posts
 * PauseResumeFish(true) and springs the card in, while exit posts PauseResumeFish(false), shrinks
 * the card and returns a fade. releaseResources unregisters from EventBus, and views are fetched
 * through a per-instance cache that clearViews empties.
 */
package app.warm

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.cylario.android.R
import com.cylario.android.bean.BackHomeViewBitmap
import com.cylario.android.bean.GetHomeViewBitmap
import com.cylario.android.bean.PauseResumeFish
import com.cylario.android.fragment.view.BaseNoAnimView
import jp.wasabeef.glide.transformations.BlurTransformation
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HereTextDialog(context: Context) : BaseNoAnimView(context) {


    /**
     * Read only once, in initViews, so setHereTxt must be called before the views are initialised
     * for the text to appear.
     */
    private var hereTxt : String = ""

    override fun getLayoutId(): Int {
        return R.layout.layout_watch_more_dialog
    }

    override fun initViews() {
        (findCachedView(R.id.tv_here_txt) as TextView).setText(hereTxt)

        (findCachedView(R.id.cons_here_txt) as ConstraintLayout).setOnClickListener(this)

        // Registering before posting matters: EventBus delivers on the posting thread by default,
        // so a reply posted synchronously before registration would not reach backHomeViewBitmap.
        EventBus.getDefault().register(this)
        EventBus.getDefault().post(GetHomeViewBitmap())
    }

    override fun onButtonClick(v: View?) {
        when(v?.id){
            R.id.cons_here_txt ->{
                // A tap anywhere on the root layout is the only dismissal path in this class, and
                // it does nothing if no listener is set.
                commonListener?.onDismiss()
            }
        }
    }

    override fun isCancelable(): Boolean = false

    @Subscribe
    fun backHomeViewBitmap(backHomeViewBitmap: BackHomeViewBitmap) {
        val bitmap = backHomeViewBitmap.myBitmap


        // A reply without a bitmap leaves img_bg empty and unanimated.
        if (bitmap != null) {
            // BlurTransformation(6, 6) scales the image down by a sampling factor of 6 and then
            // blurs it with radius 6.
            Glide.with(context)
                .load(bitmap)
                .apply(
                    RequestOptions
                        .bitmapTransform(
                            BlurTransformation(6, 6)
                        )
                )
                .into(findCachedView(R.id.img_bg) as ImageView)

            val openDuration = 400L
            //淡入的图片
            ObjectAnimator.ofFloat(findCachedView(R.id.img_bg),
                "alpha",   // 属性
                0f, 1f)
                .apply {
                    // The fade starts at once, alongside Glide's asynchronous load, so img_bg can
                    // be fully opaque before the blurred image arrives.
                    setDuration(openDuration)
                    setInterpolator(DecelerateInterpolator())
                    start()
                }
        }
    }

    override fun loadData() {

    }

    override fun playEnterAnimation() {

        EventBus.getDefault().post(PauseResumeFish(true))

        //弹簧弹出
        val springAnim = SpringAnimation(
            findCachedView(R.id.card_view_here_txt) as CardView, DynamicAnimation.SCALE_X)
        // Damping 0.75 and stiffness 200 equal SpringForce's low-bouncy and low-stiffness presets,
        // so the card overshoots 1 slightly and then settles.
        val spring = SpringForce(1f)  // 目标值
        spring.setDampingRatio(0.75f) // 阻尼比（0-1，值越小弹跳越强）
        spring.setStiffness(200f)    // 刚度（值越大弹簧力越强）

        // The spring drives only SCALE_X, and copying each value into scaleY makes the card scale
        // evenly on both axes.
        springAnim.addUpdateListener { animation, value, velocity ->
            // 更新CardView的Y轴缩放
            (findCachedView(R.id.card_view_here_txt) as CardView).scaleY  = value
        }

        // 设置弹簧参数和启动动画
        springAnim.spring = spring
        // With a start of 0.7 and a velocity of 5 scale units per second, the card grows from 70%
        // and passes full size before it settles at 1.
        springAnim.setStartValue(0.7f) // 起始值
        springAnim.setStartVelocity(5f)
        springAnim.start()

        // The 100 ms fade ends well before the spring settles, so the card is fully visible for
        // most of the bounce.
        val openDuration = 100L
        //淡入
        ObjectAnimator.ofFloat(findCachedView(R.id.card_view_here_txt),
            "alpha",   // 属性
            0f, 1f)
            .apply {
                setDuration(openDuration)
                start()
            }
    }

    override fun getOutAnim(): Animator {

        // Pairs with the PauseResumeFish(true) posted on entry.
        EventBus.getDefault().post(PauseResumeFish(false))

        //Y轴弹簧功效
        val springAnim = SpringAnimation(
            findCachedView(R.id.card_view_here_txt) as CardView, DynamicAnimation.SCALE_X)
        // The card springs toward 30% width and height, because the listener mirrors X into Y,
        // while the root layout fades out.
        val spring = SpringForce(0.3f)  // 目标值
        spring.setDampingRatio(0.75f) // 阻尼比（0-1，值越小弹跳越强）
        spring.setStiffness(200f)    // 刚度（值越大弹簧力越强）

        springAnim.addUpdateListener { animation, value, velocity ->
            // 更新CardView的Y轴缩放
            (findCachedView(R.id.card_view_here_txt) as CardView).scaleY  = value
        }

        // 设置弹簧参数和启动动画
        springAnim.spring = spring
        springAnim.setStartValue(1f) // 起始值
        // The spring starts here, outside the returned animator, so it runs whether or not the
        // fade is ever started.
        springAnim.start()


        //整体揭幕动画
        val closeDuration = 200L
        // Returned unstarted, this fades the whole root layout, including the blurred background,
        // from 1 to 0 over 200 ms.
        return ObjectAnimator.ofFloat(
            findCachedView(R.id.cons_here_txt),
            "alpha",   // 属性
            1f, 0f // 数值区间
        ).apply {
            setDuration(closeDuration)
        }
    }

    override fun releaseResources() {
        // Matches the register call in initViews; without it EventBus would keep holding this view
        // as a subscriber.
        EventBus.getDefault().unregister(this)
    }

    fun setHereTxt(hereTxt: String) {
        this.hereTxt = hereTxt
    }

    override fun clearViews() {
        // Dropping cached views makes later findCachedView calls look them up again rather than
        // reuse old references.
        viewCache.clear()
    }

    private val viewCache = mutableMapOf<Int, View?>()
    override fun findCachedView(id: Int): View? {
        // getOrPut treats a stored null as absent, so an id missing from the layout is looked up
        // again on every call.
        return viewCache.getOrPut(id) {
            findViewById(id)
        }
    }
}

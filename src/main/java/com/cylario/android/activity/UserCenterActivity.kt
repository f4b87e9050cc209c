/*
 * Shows the user center screen: a themed background with a Lottie loop and bubbles, counters for
 * works, bonus and messages, the nickname and VIP status, and menu areas that open other screens.
 * onResume fills the views from the user info stored by UserManager and, when logged in, asks
 * UserCenterVm for fresh data. The LiveData observer set up in initData saves that reply and
 * rewrites the counters. All view lookups go through findViewCached, whose map clearViews empties,
 * and the theme area flips AppConstants.isLightMode and cross-fades two background images.
 */
package com.cylario.android.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.cylario.android.R
import com.cylario.android.fish.BubbleView
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.fragment.view.BuyVipView
import com.cylario.android.msg.MsgActivity
import com.cylario.android.view.DynamicTextSizeView
import com.cylario.android.vm.UserCenterVm
import app.constant.AppConstants
import app.util.ThemeManager
import app.util.UserManager

 class UserCenterActivity : BaseActivity()
{
    /**
     * Created in initData and null before that, so the safe calls on it elsewhere do nothing until
     * then.
     */
    private var viewModel : UserCenterVm?=null
    /**
     * Maps view ids to views found once by findViewById; only non-null results are stored.
     */
    private val viewCache = mutableMapOf<Int,  View>()

    override fun findViewCached(id: Int): View? {
        // The return inside the lambda leaves findViewCached with null when findViewById finds
        // nothing, so no entry is stored for that id and the next call looks it up again.
        val view = viewCache.getOrPut(id) {
            findViewById(id) ?: return null
        }
        return view
    }
    /**
     * Empties the cache so that later lookups go back to findViewById instead of returning views
     * found earlier.
     */
    override fun clearViews() {
        viewCache.clear()
    }
    override fun initData() {
        // ViewModelProvider scopes the view model to this activity, so the same instance is
        // returned across configuration changes.
        viewModel = ViewModelProvider(this).get(UserCenterVm::class.java)
        // Only a reply whose code equals 200001 counts; a null reply or any other code leaves the
        // views and the stored info untouched. The data is saved before the views are updated, so
        // the next onResume reads these fresh values from UserManager.
        viewModel?.userInfoLiveData?.observe(this) { userCenterBean ->
                if (userCenterBean != null && userCenterBean.code == 200001) {
                    UserManager.saveUserInfo(this@UserCenterActivity,userCenterBean.data)
                    (findViewCached(R.id.tv_work_num) as TextView).text= userCenterBean.data.works_num.toString()


                    (findViewCached(R.id.tv_bouns) as DynamicTextSizeView).text= userCenterBean.data.bonus.toString()
                    (findViewCached(R.id.tv_msg_num) as TextView).text= userCenterBean.data.message_num.toString()


                }
        }
        // Starts the menu animation 600 ms after initData runs, handing the five menu layouts to
        // the view model; onDestroy calls stopAnimation on the same view model.
        Handler().postDelayed({
            viewModel?.run {
                startMenuAnimation(
                    findViewCached(R.id.cons_work) as ConstraintLayout,
                    findViewCached(R.id.cons_income) as ConstraintLayout,
                    findViewCached(R.id.cons_msg) as ConstraintLayout,
                    findViewCached(R.id.cons_theme) as ConstraintLayout,
                    findViewCached(R.id.cons_set) as ConstraintLayout

                )
            }


        }, 600)

    }

    override fun initViews() {
        // When AppConstants.isLightMode is true, the user_center_bg image and the "白天" label
        // are used. Otherwise the dark image and "夜间" are used.
        if (AppConstants.isLightMode) {
            Glide.with(this).load(R.mipmap.user_center_bg).into(findViewCached(R.id.img_bg) as ImageView)

        }
        else
            Glide.with(this).load(R.mipmap.user_center_bg_dark).into(findViewCached(R.id.img_bg) as ImageView)


        // Bubbles are set up 500 ms later with the arguments 16 and 50 and the given hex color.
        Handler().postDelayed({
            (findViewCached(R.id.bubbleView) as BubbleView).initBubbles(16, 50)
            (findViewCached(R.id.bubbleView) as BubbleView).setBubbleColor("#8EDFFF")
        }, 500)

        (findViewCached(R.id.animationView) as LottieAnimationView).setImageAssetsFolder("user_center_bg")
        (findViewCached(R.id.animationView) as LottieAnimationView).setAnimation("user_center_bg.json")
        (findViewCached(R.id.animationView) as LottieAnimationView).repeatMode = LottieDrawable.REVERSE
        (findViewCached(R.id.animationView) as LottieAnimationView).playAnimation()


        (findViewCached(R.id.tv_theme) as TextView).text = if(AppConstants.isLightMode) "白天" else "夜间"


        (findViewCached(R.id.tv_bouns) as DynamicTextSizeView).enableCentering()

        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_work) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_income) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_msg) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_theme) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_set) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_user) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.lin_vip_tag) as LinearLayout).setOnClickListener(this)
    }
    override fun getLayoutId(): Int=R.layout.activity_user_center

    /**
     * Dispatches on the clicked view's id; a null view or an id with no branch does nothing. Work,
     * income, messages and user require a login and otherwise call UserManager.goToLogin, while
     * settings, theme and close need no login.
     */
    override fun doClickAction(v: View?) {
        when(v?.id)
        {
            R.id.cons_income->
                {
                    if (UserManager.isLoggedIn(this))
                    {
                        startActivity(Intent(this,InComeDetailActivity::class.java).also {
                            // Passes the bonus text currently on screen under the extra key
                            // "bouns", so the detail screen gets whatever onResume or the observer
                            // last wrote there.
                            it.putExtra("bouns",(findViewCached(R.id.tv_bouns) as DynamicTextSizeView).text.toString())
                        })
                    }else
                        UserManager.goToLogin()
                }
            R.id.cons_work->
                {
                    if (UserManager.isLoggedIn(this))
                    {
                        startActivity(Intent(this,MyWorkActivity::class.java))
                    }else
                        UserManager.goToLogin()

                }
            R.id.cons_msg->
                {
                    if (UserManager.isLoggedIn(this))
                    {
                        startActivity(Intent(this,MsgActivity::class.java))
                    }else
                        UserManager.goToLogin()
                }
            R.id.cons_user->
                {
                    if (UserManager.isLoggedIn(this))
                    {
                        startActivity(Intent(this,UserInfoActivity::class.java))
                    }else
                        UserManager.goToLogin()
                }
            R.id.cons_theme->
                {
                    // The flag is flipped first, and every later line in this branch reads the new
                    // value.
                    AppConstants.isLightMode = !AppConstants.isLightMode
                    // Stores the new mode through ThemeManager, then calls postDarkTheme.
                    ThemeManager.setLightMode(this, AppConstants.isLightMode)
                    ThemeManager.postDarkTheme()
                    (findViewCached(R.id.tv_theme) as TextView).text = if(AppConstants.isLightMode) "白天" else "夜间"

                    // img_bg gets the image for the new mode and img_bg_b the image for the old
                    // one, so the fade below goes from the old look to the new.
                    Glide.with(this)
                        .load(if (AppConstants.isLightMode) R.mipmap.user_center_bg else R.mipmap.user_center_bg_dark)
                        .into(findViewCached(R.id.img_bg) as ImageView)
                    Glide.with(findViewCached(R.id.img_bg_b) as ImageView)
                        ?.asDrawable()
                        ?.load(if (AppConstants.isLightMode) R.mipmap.user_center_bg_dark else R.mipmap.user_center_bg)
                        ?.into(findViewCached(R.id.img_bg_b) as ImageView)


                    // 设置渐变动画（背景A透明度从1→0，背景B从0→1）
                    val alphaA = ObjectAnimator.ofFloat(findViewCached(R.id.img_bg_b) as ImageView, "alpha", 1f, 0f)
                    // img_bg_b, holding the old image, fades out while img_bg, holding the new
                    // one, fades in; both run together for 1000 ms at a constant rate.
                    val alphaB = ObjectAnimator.ofFloat(findViewCached(R.id.img_bg) as ImageView, "alpha", 0f, 1f)
                    AnimatorSet().apply {
                        playTogether(alphaA, alphaB)
                        interpolator = LinearInterpolator()
                        duration = 1000
                        start()
                    }
                }
            R.id.lin_vip_tag->
            {
                // Logged-in users get BuyVipView inside a CommonNoAnimDialog shown under the tag
                // showBuyDialog. Others go straight to LoginActivity rather than through
                // UserManager.goToLogin.
                if (UserManager.isLoggedIn(this))
                {
                    val buyVipView = BuyVipView(this)
                    CommonNoAnimDialog().apply {
                        setContentView(buyVipView)
                        setThemeResId(R.style.MyDialog_notFull)
                        show(supportFragmentManager, "showBuyDialog")
                    }

                }else
                    startActivity(Intent(this, LoginActivity::class.java))


            }
            // Closes the screen; the activity's onDestroy then stops both animations.
            R.id.lin_close->finish()
            R.id.cons_set->
            {
                startActivity(Intent(this,SettingActivity::class.java))
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so counters, name and VIP state are redrawn from
        // stored info each time. The network request is sent only when logged in, and logged-out
        // users see zeros and the default labels.
        if (UserManager.isLoggedIn(this))
        {
            // The stored info may be null, hence the safe calls below.
            val userBean = UserManager.getUserInfo(this)
            (findViewCached(R.id.tv_work_num) as TextView).text=userBean?.works_num.toString()
            (findViewCached(R.id.tv_bouns) as DynamicTextSizeView).setText2(userBean?.bonus)
            (findViewCached(R.id.tv_msg_num) as TextView).text=userBean?.message_num.toString()

            // The header shows the default icon whether or not the user is logged in.
            Glide.with(this).load(R.mipmap.default_head_icon).into(findViewCached(R.id.img_header) as ImageView)
            (findViewCached(R.id.tv_name) as DynamicTextSizeView).setText(userBean?.nickname,TextView.BufferType.NORMAL) // 设置文本

            // VIP is shown only when info exists and isIs_vip is true. The expiry text keeps the
            // part of vip_expired_at before the first space, so a value "A B" is shown as "A"
            // followed by the expiry label.
            if(userBean!=null&&userBean.isIs_vip) {
                (findViewCached(R.id.img_vip) as ImageView).setImageResource(R.mipmap.vip)
                (findViewCached(R.id.tv_vip) as TextView).text= "${userBean.vip_expired_at?.split(" ")?.get(0)} 到期"
            }else {
                (findViewCached(R.id.img_vip) as ImageView).setImageResource(R.mipmap.not_vip)
                (findViewCached(R.id.tv_vip) as TextView).text= "未开通会员"
            }

            //登录情况下才能请求
            viewModel?.requestUserInfo()

        }else{
            (findViewCached(R.id.tv_work_num) as TextView).text="0"
            (findViewCached(R.id.tv_bouns) as DynamicTextSizeView).setText2("0")
            (findViewCached(R.id.tv_msg_num) as TextView).text="0"

            Glide.with(this).load(R.mipmap.default_head_icon)
                .into(findViewCached(R.id.img_header) as ImageView)
            (findViewCached(R.id.tv_name) as DynamicTextSizeView).text = "点击登录"
            (findViewCached(R.id.img_vip) as ImageView).setImageResource(R.mipmap.not_vip)
            (findViewCached(R.id.tv_vip) as TextView).text= "未开通会员"

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Stops the menu animation started from initData and cancels the Lottie loop. The nullable
        // cast skips the cancel when the view is not found.
        viewModel?.stopAnimation()
        (findViewCached(R.id.animationView) as LottieAnimationView?)?.cancelAnimation()
    }
}

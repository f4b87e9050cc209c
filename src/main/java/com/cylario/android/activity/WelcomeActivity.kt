/*
 * Runs the launch screen and picks where to go next: a first launch shows a privacy card after one
 * second, while later launches either jump to MainActivity after a short delay or ask WelcomeVm
 * for an ad. The ad observer in initViews shows the ad image with a three-second fallback jump.
 * When Glide reports the bitmap ready, AdImageListener cancels that fallback and starts
 * SkipCountDownTimer instead. All delayed jumps share one Handler and the mainJumpTask runnable,
 * so removing that runnable cancels the fallback, and skipRequested lets clicks and onDestroy stop
 * a running countdown.
 */
package com.cylario.android.activity

import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Bitmap
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.cylario.android.R
import com.cylario.android.bean.InitMyApplication
import com.cylario.android.vm.WelcomeVm

import app.constant.AppConstants
import app.util.LogWriter
import app.util.NetworkChecker
import app.util.PrivacyPolicyHelper
import app.util.ShowWebDialogHelper
import app.util.SpUtil
import app.util.ThemeManager
import app.util.UserManager

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus

class WelcomeActivity : BaseActivity() {

    /**
     * 各种标志
     */
    private var launchAborted = false
    /**
     * Set once the delayed jump has fired, so an ad image that loads late does not start a
     * countdown afterwards.
     */
    private var countdownDone = false
    private var welcomeVm: WelcomeVm? = null
    /**
     * Set by the skip click, the ad click and onDestroy; the countdown checks it on every tick and
     * again at finish.
     */
    private var skipRequested = false
    private val viewCache = mutableMapOf<Int, View>()

    override fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) {
            // When the view is missing, findViewCached itself returns null and nothing is stored,
            // so a later lookup of the same id tries findViewById again.
            findViewById<View>(id) ?: return null
        }
    }

    private val handler = Handler()
    private var adUrl = ""
    private val mainJumpTask = Runnable { onTimeout() }

    override fun initData() {
        // Depends on launchAborted and welcomeVm, which initViews sets; when initViews closed the
        // screen early, nothing is scheduled here.
        if (launchAborted) return
        // The launchFirst flag defaults to true when absent, so a fresh install takes the
        // privacy-card path.
        if (SpUtil.initAndGet(this)?.get("launchFirst", true) as Boolean) {
            // 首次启动的
            handler.postDelayed(::initViewsDelayed, 1000)
        } else {
            // 非首次启动
            if (isFirstUseThisVersion()) {
                // 版本升级的第一次使用
                Log.e("WelcomeActivity","FirstUseThisVersion")
                // Storing 56 makes isFirstUseThisVersion return false on the next launch, so later
                // launches can reach the ad path.
                SpUtil.initAndGet(this)?.put("lastVersionCode", 56)
                handler.postDelayed(mainJumpTask, 500)
            } else {
                //不是版本升级的首次使用
                Log.e("WelcomeActivity","not FirstUseThisVersion")
                // With no connection, or for a VIP user, no ad is requested and the jump happens
                // after half a second.
                if (!NetworkChecker.isConnected(this)) handler.postDelayed(mainJumpTask, 500)
                else {
                    val useManager = UserManager
                    if (useManager.isVip(this) || useManager.isVipActive(this)) {
                        handler.postDelayed(mainJumpTask, 500)
                    } else {
                        welcomeVm?.loadAd()
                    }
                }
            }
        }
    }

    override fun initViews() {
        // An intent that only brought an existing task to the front stops here and closes this
        // screen.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            launchAborted = true
            finish()
            return
        }
        LogWriter.writeLogAsync("start app", "***************************************")
        AppConstants.isLightMode = ThemeManager.isLightMode(this)
        welcomeVm = ViewModelProvider(this)[WelcomeVm::class.java]
        //监听广告的加载
        welcomeVm?.getAdLiveEvent()?.observe(this) {
            // Any other code, or a null result, goes straight to the main screen.
            if (it != null && it.code == 200001) {
                if (TextUtils.isEmpty(it.data?.cover)) {
                    //无图片，直接进入主页
                    handler.post(mainJumpTask)
                } else {
                    // 有图片，显示广告
                    adUrl = it.data?.url ?: ""
                    //3s后跳转
                    handler.postDelayed(mainJumpTask, 3000)
                    findViewCached(R.id.img_ad)!!.visibility = View.VISIBLE
                    // The 3000 ms jump posted above is a fallback: if the bitmap loads,
                    // AdImageListener removes it and a countdown takes over; if loading fails, the
                    // jump still fires.
                    Glide.with(this)
                        .asBitmap()
                        .load(it.data?.cover)
                        .listener(AdImageListener())
                        .into( findViewCached(R.id.img_ad) as ImageView)
                }
            } else {
                handler.post(mainJumpTask)
            }
        }
        (findViewCached(R.id.tv_cancle_ad) as TextView).setOnClickListener(this)
        (findViewCached(R.id.img_ad) as ImageView).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_welcome
    }

    /**
     * 处理点击事件
     */
    override fun doClickAction(view: View?) {
        when (view?.id) {
            R.id.cons_watch_privacy_policy -> {
                ShowWebDialogHelper.openUrl(AppConstants.agreement2Url)
            }
            R.id.cons_watch_user_agreement -> {
                ShowWebDialogHelper.openUrl(AppConstants.agreement1Url)
            }
            R.id.tv_disagree -> {
                finish()
            }
            R.id.btn_agree -> {
                PrivacyPolicyHelper.saveLaunchSettings()
                SpUtil.initAndGet(this)?.put("firstToMain", true)
                EventBus.getDefault().post(InitMyApplication())
                openMainActivity()
            }
            R.id.tv_cancle_ad -> {
                skipRequested = true
                openMainActivity()
            }
            R.id.img_ad -> {
                // Opens the ad link only once the skip label is visible, which happens after the
                // bitmap has loaded, and only for a non-blank URL; skipRequested then stops the
                // countdown so it does not open the main screen behind the link.
                if ( (findViewCached(R.id.tv_cancle_ad) as TextView).visibility == View.VISIBLE
                    && !TextUtils.isEmpty(adUrl.trim())
                ) {
                    skipRequested = true
                    ShowWebDialogHelper.openUrl(adUrl)
                }
            }
        }
    }

    /**
     * 判断当前启动的是否首次使用本版本
     */
    private fun isFirstUseThisVersion(): Boolean {
        val lastVersionCode = SpUtil.initAndGet(this)?.get("lastVersionCode", 0) as Int
        // Any stored value other than 56, including the default 0 on a first run, counts as a
        // first use.
        return lastVersionCode != 56
    }
    /**
     * 开始跳过倒计时
     */
    private fun startCountdown(time: Long) {
        SkipCountDownTimer(time).start()
    }

    /**
     * 打开主界面
     */
    private fun openMainActivity() {
        startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        // Finishing removes the welcome screen from the back stack, so Back from the main screen
        // does not return here.
        finish()
    }

    /**
     * 超时后跳转
     */
    private fun onTimeout() {
        countdownDone = true
        openMainActivity()
    }

    private fun initViewsDelayed() {
        (findViewCached(R.id.tv_disagree) as TextView).setOnClickListener(this)
        (findViewCached(R.id.btn_agree) as Button).setOnClickListener(this)
        (findViewCached(R.id.cons_watch_privacy_policy) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.cons_watch_user_agreement) as ConstraintLayout).setOnClickListener(this)
        (findViewCached(R.id.card_pri) as CardView).visibility = View.VISIBLE
        showPrivacyCard()
    }

    private fun showPrivacyCard() {
        // The starting offset is 12% of the card height; a 500 px card starts 60 px below its
        // resting place.
        val target = (findViewCached(R.id.card_pri) as CardView).height * 0.12
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 600
            addUpdateListener { updateAnimation(target, it) }
            interpolator = android.view.animation.DecelerateInterpolator()
        }
        animator.start()
    }

    private fun updateAnimation(target: Double, it: ValueAnimator) {
        // translationY moves from target to 0 while alpha moves from 0 to 1; at value 0.5 with a
        // target of 60, the card sits 30 px down at half opacity.
        val value = it.animatedValue as Float
       (findViewCached(R.id.card_pri) as CardView).translationY = (target - value * target).toFloat()
       (findViewCached(R.id.card_pri) as CardView).alpha = value
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending jump or privacy card never runs after the screen is gone.
        handler.removeCallbacksAndMessages(null)

        // Any running countdown cancels itself on its next tick, or skips its finish.
        skipRequested = true
    }

    /**
     * Counts down in one-second ticks, updating the skip label, and opens the main screen at the
     * end unless skipRequested is set.
     */
    private inner class SkipCountDownTimer(millisInFuture: Long) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            if (skipRequested) {
                cancel()
                return
            }
            // Rounds the remaining milliseconds to whole seconds, so 3998 ms shows as 4.
            val showTime = "跳过" + (millisUntilFinished * 1f / 1000).roundToInt()
            (findViewCached(R.id.tv_cancle_ad) as TextView).text = showTime
        }

        override fun onFinish() {
           if (!skipRequested) openMainActivity()
        }
    }

    private inner class AdImageListener : RequestListener<Bitmap> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide handle the failure as usual; the pending fallback jump
            // still opens the main screen.
            return false
        }
        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            if (!countdownDone) {
                // 图片加载成功，改为显示跳过倒计时
                handler.removeCallbacks(mainJumpTask)
                (findViewCached(R.id.tv_cancle_ad) as TextView).visibility = View.VISIBLE
                // This 4000 ms countdown replaces the 3000 ms jump that was just removed;
                // returning false below lets Glide still place the bitmap in the ImageView.
                startCountdown(4000)
            }
            return false
        }
    }
}

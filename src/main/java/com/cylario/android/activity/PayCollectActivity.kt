/*
 * Runs the screen where a user picks an item from a paged list, records a voice take for it, plays
 * the take back and uploads and submits it. initData wires observers on PayCollectVm results and
 * calls autoRefresh, which reaches onRefresh and loads the list; the list observer rebuilds one
 * fragment per item, restores the saved page and switches background music. The record button is
 * dispatched on RecordState.state, which the RecordListener callbacks keep current. A finished
 * take of at least 20 seconds opens the review panel. Publishing requests an upload token; the
 * upload result triggers submitVoice, and the submit result resets the screen, while EventBus
 * carries music commands and recording events.
 */
package com.cylario.android.activity

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.cylario.android.R
import com.cylario.android.adapter.PayCollectAdapter
import com.cylario.android.base.fragment.BaseFragment
import com.cylario.android.bean.FinishRecordByTimeOver
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.PayCollectInfo
import com.cylario.android.bean.RecordPermissionOk
import com.cylario.android.bean.RecordTime
import com.cylario.android.bean.ResultForPayCollectLists
import com.cylario.android.bean.ResultForSubmitVoice
import com.cylario.android.bean.ResultForUploadVoice
import com.cylario.android.fragment.FragmentPayCollectInfo
import com.cylario.android.view.MyViewpager
import com.cylario.android.view.voice.AVLoadingIndicatorView
import com.cylario.android.vm.PayCollectVm
import com.kongzue.dialogx.dialogs.TipDialog
import com.kongzue.dialogx.dialogs.WaitDialog

import com.scwang.smart.refresh.layout.api.RefreshLayout

import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import app.constant.AppConstants
import constant.RecordState

import app.util.ProgressHelper
import app.util.ShowWebDialogHelper
import app.util.SpUtil
import app.util.ToastHelper
import app.util.UserManager
import app.util.VoiceMenuHelper
import app.util.ViewUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import kotlinx.android.synthetic.main.activity_pay_collect.*

class PayCollectActivity : BaseActivity(), PayCollectVm.RecordListener, OnRefreshListener {
    // Assigned in initData; every list, recording and upload request goes through it with a safe
    // call, so calls made before initData do nothing.
    var viewModel: PayCollectVm? = null
    var adapter: PayCollectAdapter? = null
    // Items from the last non-empty list response, indexed the same way as the pager pages, so
    // items[position] belongs to the page at position.
    var items: List<ResultForPayCollectLists.DataBean.ItemsBean>? = null
    // Set from the truncated length of an accepted take and sent as a string with submitVoice.
    private var recordSeconds = 0 //录音时长
    // Blocks a second publish while one is in flight: set before the token request, cleared on
    // upload failure and on any submit response.
    private var submitting = false //是否正在提交录音
    // Holds the menu from VoiceMenuHelper so the tv_feedback and tv_good clicks can close it.
    private var popupWindow : PopupWindow?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_collect
    }

    override fun initViews() {
        // splashShown is set true here, false in onRecordStart and true again on cancel, on a
        // too-short take and on a successful submit.
        AppConstants.splashShown = true
        img_play?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        img_publish?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        // isLightMode selects the light or dark assets. The dark branch also turns icons and
        // timer text white.
        if (AppConstants.isLightMode) {
            Glide.with(this).load(R.mipmap.pay_coll_bg).into(findViewById<ImageView>(R.id.img_bg))
        }else {
            Glide.with(this).load(R.mipmap.pay_coll_bg_dark).into(findViewById<ImageView>(R.id.img_bg))
            findViewById<ImageView>(R.id.img_record).setImageResource(R.mipmap.before_record_dark)
            findViewById<ImageView>(R.id.img_back)?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            findViewById<ImageView>(R.id.img_extra)?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            findViewById<TextView>(R.id.tv_recording_time_m).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_recording_time_tag).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.tv_recording_time_s).setTextColor(Color.WHITE)
        }
        // The fragments list is still empty here; the list observer later swaps in a fresh adapter
        // and fills it.
        adapter = PayCollectAdapter(supportFragmentManager, fragments)
        viewpager.adapter = adapter
        // Keeps up to three pages on each side of the current one alive, so nearby fragments are
        // not rebuilt while paging.
        viewpager.offscreenPageLimit = 3
        viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps payId on the visible item, so submitVoice targets the page the user is on, and
            // switches the background music to that item's bg_url.
            override fun onPageSelected(position: Int) {
                Log.e("sjdflkjskldsf", "onPageSelected " + position)
                val item: ResultForPayCollectLists.DataBean.ItemsBean? = items?.get(position)
                // An empty payId is used when there is no item for the position, for example
                // before the first list arrives.
                payId = if (item == null) "" else item.id.toString()
                val bgUrl = item?.bg_url ?: ""
                playBgm(bgUrl)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })

        // The activity is passed as the listener for each of these views; the ids handled are
        // matched in doClickAction.
        lin_close.setOnClickListener(this)
        cons_record.setOnClickListener(this)
        img_play.setOnClickListener(this)
        img_publish.setOnClickListener(this)
        tv_cancel.setOnClickListener(this)
        img_extra.setOnClickListener(this)
        tv_priv1.setOnClickListener(this)
    }

    override fun initData() {
        (ViewModelProvider(this).get(PayCollectVm::class.java))?.run {
            viewModel = this
            viewModel?.setRecordListener(this@PayCollectActivity)
            //上传录音
            viewModel?.getUploadEvent()?.observe(this@PayCollectActivity) {
                // On a successful upload, msg is passed on as the first argument of submitVoice
                // together with the take length and the current payId.
                if (it.success == true) {
                    viewModel?.submitVoice(it.msg, recordSeconds.toString(), payId)
                } else {
                    TipDialog.show(it.msg.toString())
                    submitting = false // 上传失败重置标志
                }
            }
            //拿列表
            viewModel?.getListsEvent()?.observe(this@PayCollectActivity) {
                // Only a response with at least one item rebuilds the pages; a null or empty
                // response just stops the refresh spinner and leaves the old pages in place.
                if (it != null && (it.data.items?.size ?: 0) > 0) {
                    refreshLayout.finishRefresh()
                    items = it.data.items
                    EventBus.getDefault().post(MusicActionBean(1, ""))
                    var bgUrl = ""
                    // Detaching the old adapter before attaching a new one makes the pager drop
                    // the pages it holds for the previous list.
                    viewpager.adapter = null
                    adapter = PayCollectAdapter(supportFragmentManager, fragments)
                    viewpager.adapter = adapter

                    // The shared list is refilled with one FragmentPayCollectInfo per item,
                    // carrying its id, title and desc, then handed to the new adapter.
                    fragments.clear()
                    for (item in it.data.items) {
                        val payCollectInfo =
                            PayCollectInfo(item.id, item.title, item.desc)
                        val fragment = FragmentPayCollectInfo()
                        fragment.setPayCollectInfo(payCollectInfo)
                        fragments.add(fragment)
                    }
                    adapter?.setFragments(fragments)
                    // Restores the page saved by onSaveInstanceState and then stores 0, so the
                    // saved page is used once: a saved 2 opens page 2 now, and the next refresh
                    // opens page 0.
                    val index = SpUtil.initAndGet(this@PayCollectActivity)?.get("payviewpagerItem", 0) as Int
                    viewpager.currentItem = index
                    SpUtil.initAndGet(this@PayCollectActivity)?.put("payviewpagerItem", 0)
                    // payId and music are set here directly, so they are right even when setting
                    // currentItem does not change the page.
                    val item: ResultForPayCollectLists.DataBean.ItemsBean? = items?.get(viewpager.currentItem)
                    payId = if (item == null) "" else item.id.toString()
                    bgUrl = item?.bg_url ?: ""
                    playBgm(bgUrl)
                    // The guide drags toward a neighbouring page, so it runs only when there is
                    // more than one page.
                    if (fragments.size>1){
                            showGuideIfFirst()
                    }
                    ProgressHelper.showView(cons_record)
                } else {
                    refreshLayout?.finishRefresh()
                }
            }
            //提交吧
            viewModel?.getSubmitEvent()?.observe(this@PayCollectActivity) {
                // Only code 200001 counts as success; the screen returns to the record button,
                // refresh is re-enabled and the agreement checkbox is cleared, so the next publish
                // needs it ticked again.
                if (it != null && it.code == 200001) {
                    TipDialog.show(it.message ?: "提交成功", WaitDialog.TYPE.SUCCESS)
                    ProgressHelper.showView(cons_record)
                    ProgressHelper.hideView(cons_record_after)
                    refreshLayout.setEnableRefresh(true)
                    checkbox.isChecked = false
                    AppConstants.splashShown = true
                } else {
                    TipDialog.show(it?.message ?: "提交失败")
                }
                submitting = false // 无论成功或失败，都重置标志
            }
        }
        refreshLayout.setOnRefreshListener(this)
        // Starts the first load: autoRefresh ends up in onRefresh, which requests the list.
        refreshLayout.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        viewModel?.requestRecordLists()
    }

    // These callbacks keep RecordState.state in step with the recorder: 2 after an init failure, 1
    // after a pause, 3 once recording starts, 4 after a stop and 0 after onMessage; the record
    // button reads it to choose its action.
    override fun onInitFailed() {
        resetRecordUi()
        RecordState.state = 2
    }

    override fun onRecordPaused() {
        resetRecordUi()
        RecordState.state = 1
    }

    // Switches to the recording look: the icon and label change, the timer panel shows and the
    // list is hidden until resetRecordUi shows it again.
    override fun onRecordStart() {
        RecordState.state = 3
        if (AppConstants.isLightMode){
            findViewById<ImageView>(R.id.img_record).setImageResource(R.mipmap.after_record)
        }else {
            findViewById<ImageView>(R.id.img_record).setImageResource(R.mipmap.after_record_dark)
        }
        findViewById<TextView>(R.id.tv_recode_status).text = "暂停"
        ProgressHelper.showView(findViewById<View>(R.id.cons_record_time))
        ProgressHelper.hideView(findViewById<View>(R.id.refreshLayout))
        AppConstants.splashShown = false
    }

    override fun onRecordStop() {
        // setEnableRefresh(false) here is undone by setEnableRefresh(true) on cancel, on a too-short take and on a successful submit.
        refreshLayout.setEnableRefresh(false)
        resetRecordUi()
        RecordState.state = 4
    }

    // timeLast is not used; the call only forces the state to 0.
    override fun onMessage(timeLast: String) {
        if (RecordState.state != 0) {
            RecordState.state = 0
        }
    }

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.img_extra->{
                Log.e("img_extra","1")
                popupWindow=VoiceMenuHelper.showMenu(this,img_extra,this@PayCollectActivity)
            }
            R.id.tv_priv1-> ShowWebDialogHelper.openUrl(AppConstants.agreement1Url)
            R.id.lin_close -> {
                finish()
            }
            R.id.cons_record -> {
                // A user who is not logged in is sent to LoginActivity, and the recording state is
                // left untouched.
                if (!UserManager.isLoggedIn(this)) {
                    startActivity(Intent(this, LoginActivity::class.java))
                    return
                }
                var canRecord = false
                Log.e("AudioRecordUtil",RecordState.state.toString())
                when (RecordState.state) {
                    0 -> {
                        EventBus.getDefault().post(MusicActionBean(9, null))
                        viewModel?.cancelRecording()
                    }

                    // After a pause, an init failure or a stop, recording restarts only if the
                    // permission check passes at once; the RecordPermissionOk subscriber below
                    // also starts it.
                    1, 2, 4 -> {
                        Log.e("sjkldjfskldf", "1")
                        canRecord = viewModel?.checkRecordPermission(
                            supportFragmentManager,
                            resources.getString(R.string.record_per_des)
                        ) ?: false
                        if (canRecord) {
                            Log.e("sjkldjfskldf", "2")
                            viewModel?.startRecording(this)
                        }
                    }

                    // Tapping the button while recording (state 3) ends the take and checks its
                    // length.
                    3 -> {
                        finishRecording()
                    }
                }
            }

            R.id.img_publish -> {
                // Publishing needs the agreement box ticked; otherwise the agreement row sways
                // three times and nothing is sent.
                if (!checkbox.isChecked) {
                    cons_pri.startAnimation(createShakeAnimation(3))
                    return
                }
                if (submitting) return
                WaitDialog.show("请稍后")
                submitting = true
                EventBus.getDefault().post(MusicActionBean(1, "other", null))
                // The chain continues in the getUploadEvent observer, which calls submitVoice, and
                // ends in the getSubmitEvent observer.
                viewModel?.requestUploadToken()
            }

            R.id.img_play -> {
                // playing decides the toggle; starting playback posts recordPath with the tag
                // "other", which the MusicEnd subscriber matches to reset the button.
                if (!playing) {
                    EventBus.getDefault().post(MusicActionBean(0, "other", recordPath))
                    showPauseButton()
                } else {
                    EventBus.getDefault().post(MusicActionBean(1, "other", null))
                    showPlayButton()
                }
            }

            // Discards the take from the user's view: the record button returns and refresh is
            // enabled again, while recordPath keeps the old path until the next accepted take.
            R.id.tv_cancel -> {
                AppConstants.splashShown = true
                refreshLayout.setEnableRefresh(true)
                EventBus.getDefault().post(MusicActionBean(1, "other", null))
                ProgressHelper.showView(findViewById<View>(R.id.cons_record))
                ProgressHelper.hideView(findViewById<View>(R.id.cons_record_after))
            }
            R.id.tv_feedback->{
                popupWindow?.dismiss()
                startActivity(Intent(this, FeedBackActivity::class.java))
            }
            R.id.tv_good->{
                popupWindow?.dismiss()
                ShowWebDialogHelper.openUrl(AppConstants.agreement4Url)
            }
        }
    }

    private fun playBgm(bgUrl: String) {
        // Items without a background url get a different music action from items that have one, so
        // the previous item's music is not kept.
        if (TextUtils.isEmpty(bgUrl)) {
            EventBus.getDefault().post(MusicActionBean(9, null))
        }else {
            EventBus.getDefault().post(MusicActionBean(5, bgUrl))
        }
    }

    // Runs the drag hint once per install: the flag defaults to true and runGuideAnimation clears
    // it.
    fun showGuideIfFirst() {
        val isFirstOpen =
            SpUtil.initAndGet(this)?.get("isFirstGuide", true) as? Boolean
        if (isFirstOpen != true) return
        // The Handler takes the looper of the calling thread; here that is the main thread of the
        // list observer, so the animation starts on the UI thread 500 ms later.
        Handler().postDelayed({
            runGuideAnimation()
        }, 500)
    }

    private fun runGuideAnimation() {
        // The flag is cleared before the animation runs, so an interrupted hint is not shown
        // again.
        SpUtil.initAndGet(this)?.put("isFirstGuide", false)
        // ViewPager declares performDrag as a private method, so it is reached by reflection;
        // invoking it on the MyViewpager instance moves the pages without a touch event.
        val fakeDragBy =
            Class.forName("androidx.viewpager.widget.ViewPager")
                .getDeclaredMethod("performDrag", java.lang.Float.TYPE)
        fakeDragBy.setAccessible(true)
        // The animated value goes from 0 to minus a quarter of the screen width and back to 0; on
        // a 1080 px wide screen it goes 0, -270, 0.
        val valueAnimator =
            ValueAnimator.ofFloat(
                0F,
                -(ViewUtils.getScreenSize()[0] * 1.0F / 4),
                0F
            )
        valueAnimator?.setDuration(1000)
        // On each frame the current value is passed to performDrag as the drag position, so the
        // pages follow it out and back.
        valueAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            val offsetPx = (animation.animatedValue as Float)
            // The pager is looked up on every frame, and the call is skipped if the view is no
            // longer found.
            if (findViewById<MyViewpager?>(R.id.viewpager) != null) fakeDragBy.invoke(
                findViewById<MyViewpager?>(
                    R.id.viewpager
                ),
                offsetPx
            )
        })
        valueAnimator?.addListener(object :Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        } )
        // Over 1000 ms, the decelerate curve makes the drag fast at first and slow toward the end.
        valueAnimator?.setInterpolator(DecelerateInterpolator())
        valueAnimator?.start()
    }

    // Set only when a take of at least 20 seconds is accepted; the play button posts it for
    // playback.
    private var recordPath: String = ""
    var payId: String = ""
    // Shared by the adapter and the list observer, which clears and refills it on each list load.
    val fragments = ArrayList<BaseFragment>()


    // Called from the record button in state 3 and from the FinishRecordByTimeOver event. UI
    // changes inside the transcode callbacks are wrapped in runOnUiThread.
    fun finishRecording() {
        WaitDialog.show("请稍后")
        viewModel?.stopRecording(false, object : PayCollectVm.TranscodeListener {
            override fun onTranscodeSuccess(path: String, seconds: Float) {
                Log.e("sjlkdjfklsdjf", "success-》$seconds")
                WaitDialog.dismiss()
                // Takes under 20 seconds are rejected: 19.9 s shows the toast and returns to the
                // record button, while 20.0 s or more opens the review panel.
                if (seconds < 20) {
                    AppConstants.splashShown = true
                    runOnUiThread {
                        ToastHelper.showToast(this@PayCollectActivity, "录音时长小于20s，请重试")
                        refreshLayout.setEnableRefresh(true)
                        ProgressHelper.showView(cons_record)
                        ProgressHelper.hideView(cons_record_after)
                    }
                } else {
                    runOnUiThread {
                        ProgressHelper.hideView(cons_record)
                        ProgressHelper.showView(cons_record_after)
                        // The length is truncated for display and for submission: 45.7 s shows as
                        // 45" and sends "45".
                        findViewById<TextView>(R.id.tv_record_time).text = "${seconds.toInt()}\""
                    }
                    // These are set only for an accepted take, so a rejected take leaves the
                    // previous path and length in place.
                    recordPath = path
                    recordSeconds = seconds.toInt()
                }
            }

            // Failure and stop only close the wait dialog; the panels are not changed.
            override fun onTranscodeFailed() {
                WaitDialog.dismiss()
            }

            override fun onTranscodeStopped() {
                WaitDialog.dismiss()
            }

        })
    }

    // Restores the idle look after an init failure, a pause or a stop: the record icon and label
    // come back, the timer panel hides, the list shows and both timer fields read 00.
    fun resetRecordUi() {
        if (AppConstants.isLightMode) {
            findViewById<ImageView>(R.id.img_record).setImageResource(R.mipmap.before_record)
        }else {
            findViewById<ImageView>(R.id.img_record).setImageResource(R.mipmap.before_record_dark)
        }
        findViewById<TextView>(R.id.tv_recode_status).text = "录音"
        ProgressHelper.hideView(findViewById<View>(R.id.cons_record_time))
        ProgressHelper.showView(findViewById<View>(R.id.refreshLayout))
        findViewById<TextView>(R.id.tv_recording_time_m).text = "00"
        findViewById<TextView>(R.id.tv_recording_time_s).text = "00"
    }

    // Always resets to the play state, while showPauseButton acts only when not already playing,
    // so repeated MusicEnd events are harmless.
    fun showPlayButton() {
        playing = false
        findViewById<AVLoadingIndicatorView>(R.id.loading).stopAnimation()
        findViewById<ImageView>(R.id.img_play)?.also { view ->
            Glide.with(view.context)?.load(R.mipmap.play2)?.into(view)
        }
    }

    // The page index is written to preferences rather than to the bundle; the list observer reads
    // it back once after the next load.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        SpUtil.initAndGet(this)?.put(
            "payviewpagerItem", findViewById<MyViewpager>(R.id.viewpager).currentItem
        )
    }

    fun showPauseButton() {
        if (!playing) {
            playing = true
            findViewById<AVLoadingIndicatorView>(R.id.loading).smoothToShow()
            findViewById<ImageView>(R.id.img_play)?.also { view ->
                Glide.with(view.context)?.load(R.mipmap.pause2)?.into(view)
            }
        }
    }

    // Tracks whether the recorded take is playing; the img_play toggle and the two button helpers
    // read and set it.
    private var playing = false



    // A time-limit event ends the take the same way as tapping the record button in state 3.
    @Subscribe
    fun FinishRecordByTimeOver(finishRecordByTimeOver: FinishRecordByTimeOver) {
        finishRecording()
    }

    @Subscribe
    fun RecordPermissionOk(recordPermissionOk: RecordPermissionOk) {
        Log.e("sdfgsdfsd", "1")
        viewModel?.startRecording(this)
    }

    @Subscribe
    fun RecordTime(recordTime: RecordTime) {
        // Splits the elapsed seconds into two text fields: 7 gives "00" and "07", and 75 gives
        // minutes 1 and seconds 75 - 60 = 15, shown as "01" and "15".
        var s=""
        var m=""
        if (recordTime.time<60){
            m="00"
            s=if (recordTime.time<10) "0${recordTime.time}" else "${recordTime.time}"
        }else {
            val minutes=recordTime.time/60
            val seconds=recordTime.time-60*minutes
            s=if (seconds<10)"0$seconds" else "$seconds"
            // Minutes always get a leading "0", so the value is two digits only for 0 to 9
            // minutes.
            m="0$minutes"
        }
        findViewById<TextView>(R.id.tv_recording_time_m).text = m
        findViewById<TextView>(R.id.tv_recording_time_s).text = s
    }


    @Subscribe
    fun pause(musicEnd: MusicEnd) {
        // Only playback tagged "other" resets the play button, so the end of the background music
        // does not affect it.
        if (musicEnd.tag == "other") {
            showPlayButton()
        }
    }

    /**
     * 抖动动画
     */
    private fun createShakeAnimation(counts: Int): Animation {
        // Moves the view up to 10 px to the right; CycleInterpolator(counts) repeats that swing
        // counts times in 500 ms, so 3 gives three swings back and forth.
        val translateAnimation = TranslateAnimation(0f, 10f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(counts.toFloat())
        translateAnimation.duration = 500
        return translateAnimation
    }


    override fun onDestroy() {
        super.onDestroy()
        // Posts two music actions: one tagged "other", as the recording playback posts are, and
        // the same code playBgm sends for an empty url.
        EventBus.getDefault().post(
            MusicActionBean(
                4,
                "other",
                null
            )
        )
        EventBus.getDefault().post(
            MusicActionBean(9,null)
        )
    }

}

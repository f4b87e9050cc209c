/*
 * Runs the home screen: a ViewPager2 of stories with previous, play and next buttons, a fish pond
 * view, and entries to the user centre, membership and collection screens. HomeVm's LiveData
 * delivers the story list, server config (copied into SpUtil) and update info, and ReportVm's
 * feedback result becomes a toast. Playback runs over EventBus: the play button hands the current
 * story to StoryPlayHelper, PlayPosition events pick the segment URL and post it as a
 * MusicActionBean, and musicAction forwards each such bean, from any screen, to
 * MusicServiceHelper. The playing and story fields carry the player state between these handlers.
 */
package com.cylario.android.activity

import android.content.Intent
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.callback.ResultCallback
import app.constant.AppConstants
import app.util.SpUtil
import app.util.StoryPlayHelper
import app.util.TeenModeManager
import app.util.ToastHelper
import app.util.UserManager
import app.util.ViewUtils
import com.cylario.android.R
import com.cylario.android.adapter.ReportAdapter
import com.cylario.android.adapter.StoryAdapter
import com.cylario.android.bean.BackHomeViewBitmap
import com.cylario.android.bean.FragmentStroyNeedInfo
import com.cylario.android.bean.GetHomeViewBitmap
import com.cylario.android.bean.GetUserInfo
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.MusicPause
import com.cylario.android.bean.PauseMain
import com.cylario.android.bean.PauseResumeFish
import com.cylario.android.bean.PlayPosition
import com.cylario.android.bean.ReportItem
import com.cylario.android.bean.ReportMsg
import com.cylario.android.bean.ResetButton
import com.cylario.android.bean.ResultForRecordTime
import com.cylario.android.bean.ResultForStory
import com.cylario.android.bean.ResultForUserInfos
import com.cylario.android.bean.TeenModeChange
import com.cylario.android.bean.UpdateDeviceToken
import com.cylario.android.bean.UpdateNoPubNum
import com.cylario.android.fish.FishPondView2
import com.cylario.android.fragment.dialog.EditReportDialog
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.music.MusicServiceHelper
import com.cylario.android.vm.HomeVm
import com.cylario.android.vm.ReportVm
import event.ExitEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import update.UpdateView

/**
 * 首页：故事、播放器、鱼塘
 */
class MainActivity : BaseActivity() {
    private var homeVm: HomeVm? = null
    private var reportVm: ReportVm? = null
    private var storyAdapter: StoryAdapter? = null
    /**
     * Starts empty and is replaced by each story response. Its order is the adapter's page order,
     * so a page index is also an index into this list.
     */
    private var stories: List<ResultForStory.DataBean.ItemsBean> = ArrayList()
    /** 交给 StoryPlayHelper 的故事，playing 表示它正在播放 */
    private var story: ResultForStory.DataBean.ItemsBean? = null
    /**
     * Set true only in playPosition once a segment URL is found, and set false by resetButton. It
     * decides whether the play button pauses or starts.
     */
    private var playing = false
    /** 推送点开的故事 id（type "2"） */
    private var pushStoryId = ""
    /** 举报：选中的理由和故事 id，等 EditReportDialog 的文字 */
    private var report: Pair<String, Int>? = null
    /**
     * At most one timer exists: teenModeChange cancels the old one before creating another, and
     * exitTeenMode and onDestroy cancel it.
     */
    private var teenTimer: CountDownTimer? = null
    private val viewPager get() = findViewCached(R.id.viewpager2) as ViewPager2
    private val fishPond get() = findViewCached(R.id.fishpond) as FishPondView2

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        // The activity itself is the listener, so clicks on these seven views all reach
        // doClickAction.
        for (id in intArrayOf(R.id.lin_my, R.id.lin_vip, R.id.lin_paycollect, R.id.img_pre, R.id.img_play, R.id.img_next, R.id.img_more))
            findViewCached(id)?.setOnClickListener(this)
        storyAdapter = StoryAdapter(this)
        viewPager.adapter = storyAdapter
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // A page change while playing stops playback. Otherwise the story handed to
                // StoryPlayHelper would keep playing behind a different page.
                if (playing) pauseStory()
            }
        })
        // Posted, so setFishInfo runs after initViews returns, once the view's queue reaches it.
        fishPond.post { fishPond.setFishInfo(0) }
        // bound before any screen posts its first MusicActionBean (one that comes while binding is dropped)
        MusicServiceHelper.getInstance()?.preBindService(this)
    }

    override fun initData() {
        homeVm = ViewModelProvider(this)[HomeVm::class.java]
        reportVm = ViewModelProvider(this)[ReportVm::class.java]
        homeVm?.storyEvent?.observe(this) { rsp ->
            stories = rsp?.data?.items ?: return@observe
            storyAdapter?.setItems(stories.map { FragmentStroyNeedInfo(it.id, it.title, it.desc) }.toMutableList())
            // Applies a push that came before the list loaded. For example, pushStoryId "15" was
            // stored then, and now the page of story 15 is selected if that story is present.
            showStory(pushStoryId)
        }
        homeVm?.configEvent?.observe(this) { rsp ->
            val d = rsp?.data ?: return@observe
            // Only non-null values are written, so a field missing from the answer keeps the value
            // SpUtil already holds. UpdateNoPubNum is posted after every config answer that has
            // data.
            mapOf<String, Any?>("remind_status" to d.remind_status, "report_des" to d.report_des,
                "no_login_read_num" to d.no_login_read_num, "young_open_desc" to d.young_open_desc,
                "young_close_desc" to d.young_close_desc, "young_expir_desc" to d.young_expir_desc,
                "young_pwd_desc" to d.young_pwd_desc, "young_time_limit" to d.young_time_limit,
                "young_time_range" to d.young_time_range, "pay_picture_android" to d.pay_picture_android,
                "no_pub_story_num2" to d.no_pub_story_num2
            ).forEach { (key, value) -> if (value != null) SpUtil.initAndGet(this)?.put(key, value) }
            EventBus.getDefault().post(UpdateNoPubNum())
        }
        homeVm?.updateEvent?.observe(this) { rsp ->
            if (rsp?.data?.status != 1) return@observe
            val updateDialog = CommonNoAnimDialog()
            updateDialog.setContentView(UpdateView(this, rsp))
            updateDialog.setThemeResId(R.style.MyDialog_notFull)
            updateDialog.show(supportFragmentManager, "updateView")
        }
        reportVm?.getFeedbackEvent()?.observe(this) {
            ToastHelper.showToast(this, it?.message ?: "举报失败")
        }
        // These loads start together, and their answers reach the observers above in any order.
        // User info is fetched only when logged in.
        homeVm?.fetchStory()
        homeVm?.fetchConfig()
        homeVm?.checkUpdate()
        homeVm?.queryTeenModeUseTime()
        if (UserManager.isLoggedIn(this)) homeVm?.fetchUserInfo()
        // Handles the launching intent here; later intents arrive in onNewIntent.
        handlePush(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return this newest intent instead of the one that started the
        // activity.
        setIntent(intent)
        handlePush(intent)
    }

    /** 通知点开的：type "2" 带故事 id，"3" 带网页地址 */
    private fun handlePush(intent: Intent) {
        val extra = intent.getStringExtra("extra") ?: ""
        // A missing type, or any type other than "2" or "3", does nothing.
        when (intent.getStringExtra("type")) {
            "2" -> showStory(extra.also { pushStoryId = it })
            "3" -> startActivity(Intent(this, AgentWebActivity::class.java).putExtra("url", extra))
        }
    }

    private fun showStory(id: String) {
        // Ids are compared as text, so story id 42 matches "42". No match gives -1, and the page
        // stays put.
        val index = stories.indexOfFirst { it.id.toString() == id }
        if (index >= 0) viewPager.setCurrentItem(index, false)
    }

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.lin_my -> startActivity(Intent(this, UserCenterActivity::class.java))
            R.id.lin_paycollect -> startActivity(Intent(this, PayCollectActivity::class.java))
            R.id.lin_vip -> if (UserManager.isLoggedIn(this)) homeVm?.showBuyDialog(this, supportFragmentManager)
                else startActivity(Intent(this, LoginActivity::class.java))
            // ViewPager2 clamps the target to the valid range, so previous on the first page and
            // next on the last page leave the page unchanged.
            R.id.img_pre -> viewPager.currentItem = viewPager.currentItem - 1
            R.id.img_next -> viewPager.currentItem = viewPager.currentItem + 1
            // When not playing, the current story is stored in story before StoryPlayHelper.play,
            // because playPosition and musicEnd read their segments from it. With no stories
            // loaded, nothing happens.
            R.id.img_play -> if (playing) pauseStory() else stories.getOrNull(viewPager.currentItem)?.let {
                story = it
                StoryPlayHelper.play(this, it, supportFragmentManager)
            }
            R.id.img_more -> if (UserManager.isLoggedIn(this)) showReportDialog()
                else startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    private fun pauseStory() {
        // Posted rather than called directly, so it reaches MusicServiceHelper through musicAction
        // like every other playback action. resetButton then shows the play icon at once.
        EventBus.getDefault().post(MusicActionBean(1, null))
        resetButton(ResetButton())
    }

    /** 举报当前的故事：选理由，再写内容（EditReportDialog 发来 ReportMsg） */
    private fun showReportDialog() {
        // If the current page has no story, no dialog opens.
        val storyId = stories.getOrNull(viewPager.currentItem)?.id ?: return
        val view = layoutInflater.inflate(R.layout.layout_report_dialog, null)
        val adapter = ReportAdapter(this)
        adapter.setItems(listOf("色情低俗", "政治敏感", "违法犯罪", "侵犯权益", "其他").map { ReportItem().apply { title = it } })
        view.findViewById<RecyclerView>(R.id.recyclerView).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        val dialog = CommonNoAnimDialog()
        view.findViewById<View>(R.id.tv_cancle).setOnClickListener { dialog.dismissAllowingStateLoss() }
        view.findViewById<View>(R.id.tv_ok).setOnClickListener {
            // With no reason chosen, a toast appears and the dialog stays open.
            val reason = adapter.selectedItem?.title ?: return@setOnClickListener ToastHelper.showToast(this, "请选择举报类型")
            // The reason and story id wait in report until EditReportDialog's text comes back as a
            // ReportMsg.
            report = Pair(reason, storyId)
            dialog.dismissAllowingStateLoss()
            EditReportDialog().also { it.setBulletId("report_$storyId") }.show(supportFragmentManager, "editReport")
        }
        dialog.setContentView(view)
        dialog.setThemeResId(R.style.MyDialog_notFull)
        dialog.show(supportFragmentManager, "report")
    }

    @Subscribe
    fun reportMsg(msg: ReportMsg) {
        // A ReportMsg with no pending report is dropped. report is not cleared, so a later
        // ReportMsg reuses the last reason and story.
        val (reason, storyId) = report ?: return
        // The content sent is the reason, a full-width colon and the typed text, with the story id
        // as text.
        reportVm?.submitFeedback("$reason：${msg.msg}", storyId.toString())
    }

    /** -1 没有音频，-2 听完了，-3 未登录收听次数已满 */
    @Subscribe
    fun playPosition(pos: PlayPosition) {
        // getOrNull turns each negative code and any index past the end into null. For example,
        // -2, or 5 when there are three segments, both give null.
        val url = story?.album_voice?.getOrNull(pos.position)
        if (url == null) {
            resetButton(ResetButton())
            // Only -2 counts a finished listen, and only -3 opens login. -1 or an out-of-range
            // index just resets the button.
            if (pos.position == -2) StoryPlayHelper.increaseListenNum(this)
            if (pos.position == -3) startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        playing = true
        (findViewCached(R.id.img_play) as ImageView).setImageResource(R.mipmap.pause)
        // Goes through EventBus to musicAction, like any other screen's action.
        EventBus.getDefault().post(MusicActionBean(0, url, true))
    }

    /** 一段放完，接着放下一段 */
    @Subscribe
    fun musicEnd(end: MusicEnd) {
        // Only ends tagged "default" continue, and only while playing, so a paused story does not
        // advance. playWithDialog is given the same stored story.
        if (playing && end.tag == "default") StoryPlayHelper.playWithDialog(this, story, supportFragmentManager, true)
    }

    /** 别处暂停了故事（录音页、别的应用占了声音）：按钮回到播放 */
    @Subscribe
    fun musicPause(pause: MusicPause) {
        if (pause.tag == "default") resetButton(ResetButton())
    }

    @Subscribe
    fun resetButton(reset: ResetButton) {
        playing = false
        (findViewCached(R.id.img_play) as ImageView).setImageResource(R.mipmap.play)
    }

    @Subscribe
    fun pauseMain(pause: PauseMain) {
        // Pauses only while playing, so no pause action is posted when nothing plays.
        if (playing) pauseStory()
    }

    /** 所有页面的播放都经首页交给 MusicService */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun musicAction(bean: MusicActionBean) {
        // ThreadMode.MAIN delivers the bean on the main thread, whichever thread posted it. The
        // service was pre-bound in initViews.
        MusicServiceHelper.getInstance()?.startAction(this, bean)
    }

    @Subscribe
    fun pauseResumeFish(fish: PauseResumeFish) {
        if (fish.pause) fishPond.pauseDrawing() else fishPond.resumeDrawing()
    }

    @Subscribe
    fun getHomeViewBitmap(get: GetHomeViewBitmap) {
        // Answers a GetHomeViewBitmap request with a capture of the main view, posted back as
        // BackHomeViewBitmap.
        EventBus.getDefault().post(BackHomeViewBitmap(ViewUtils.captureView(findViewCached(R.id.main)!!)))
    }

    @Subscribe
    fun getUserInfo(get: GetUserInfo) {
        homeVm?.fetchUserInfo()
    }

    @Subscribe
    fun userInfo(info: ResultForUserInfos) {
        UserManager.saveUserInfo(this, info.userInfo?.data)
    }

    @Subscribe
    fun updateDeviceToken(update: UpdateDeviceToken) {
        homeVm?.uploadDeviceToken()
    }

    /** 青少年模式：每秒记一次使用时长，用完弹出时长限制 */
    @Subscribe
    fun teenModeChange(change: TeenModeChange) {
        // The old timer is cancelled first. If teen mode is off, no new timer starts.
        teenTimer?.cancel()
        if (!TeenModeManager.isTeenModeEnabled(this)) return
        // CountDownTimer reads the remaining use time as milliseconds and ticks every 1000 ms.
        // With 60000 left, addUseTime runs about once a second for a minute, then onFinish shows
        // the time-limit dialog. With 0 left, onFinish comes almost at once.
        teenTimer = object : CountDownTimer(TeenModeManager.getRemainingUseTime(this).toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) = TeenModeManager.addUseTime(this@MainActivity)
            override fun onFinish() {
                homeVm?.showYoungModeDialog()
            }
        }.start()
    }

    @Subscribe
    fun exitTeenMode(exit: ExitEvent) {
        teenTimer?.cancel()
        // Stops counting and asks HomeVm to dismiss its dialog.
        homeVm?.dismissDialog()
    }

    override fun onStop() {
        super.onStop()
        // Uploads only in teen mode, and a null apiClient sends nothing. After a successful
        // upload, the use time is queried again.
        if (!TeenModeManager.isTeenModeEnabled(this)) return
        AppConstants.apiClient?.uploadRecordTime(object : ResultCallback<ResultForRecordTime> {
            override fun onSuccess(mData: ResultForRecordTime) {
                homeVm?.queryTeenModeUseTime()
            }

            override fun onError(msg: String) {
                Log.e("uploadRecordTime", msg)
            }

            override fun onComplete() {
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the teen timer so it cannot tick after the activity is gone, and unbinds the music
        // service bound in initViews.
        teenTimer?.cancel()
        MusicServiceHelper.getInstance()?.unbind(this)
    }
}

/*
 * Robolectric tests for MainActivity's home screen. They cover the story pager filled from
 * Backend, the full-text dialog, playing and pausing a story through MusicService events,
 * reporting a story and StoryPlayHelper's part-by-part playback with its guest limit. The test
 * class subscribes to the default EventBus and records the MusicActionBean, PlayInfoBean and
 * MusicPause events in heard as text, so checks compare strings such as "0 default <url>". setUp
 * resets Backend, the process-wide preferences and StoryPlayHelper's positions, and binds
 * MusicService to a Messenger whose handler takes every message and plays nothing. open() waits
 * for more than one page and for the "updateView" dialog, then dismisses that dialog so taps reach
 * the screen.
 */
package com.cylario.android.home

import android.content.ComponentName
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.callback.ResultCallback
import app.constant.AppConstants
import app.fish.view.FishView
import app.util.SpUtil
import app.util.StoryPlayHelper
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.MainActivity
import com.cylario.android.adapter.ReportAdapter
import com.cylario.android.adapter.StoryAdapter
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.MusicPause
import com.cylario.android.bean.PlayInfoBean
import com.cylario.android.bean.ReportItem
import com.cylario.android.bean.ResultForGetFeedBackList
import com.cylario.android.bean.ResultForStory
import com.cylario.android.music.MusicService
import com.cylario.android.play.PacedAudioTrack
import com.cylario.android.play.startMusicService
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 7: the home screen — its stories, the story player and reporting a story. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class HomeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<MainActivity>? = null
    private var service: ServiceController<MusicService>? = null
    /**
     * Every event heard since the last clear, in order of arrival.
     */
    private val heard = ArrayList<String>()

    /**
     * Recorded as action, tag and url; a pause request arrives as "1 default null".
     */
    @Subscribe fun on(e: MusicActionBean) { heard += "${e.action} ${e.tag} ${e.musicUrl}" }
    @Subscribe fun on(e: PlayInfoBean) { heard += "playing ${e.tag} ${e.currentPlayUrl}" }
    @Subscribe fun on(e: MusicPause) { heard += "paused ${e.tag}" }

    @Before
    fun setUp() {
        Backend.reset()
        // the prefs (SpUtil) and the part to play (StoryPlayHelper) are process-wide: start each test afresh
        SpUtil.initAndGet(app)!!.put("userId", "")
        // Counts the stories a guest has heard; the guest limit is checked against it.
        SpUtil.initAndGet(app)!!.put("dayuListenNum", 0)
        (1..3).forEach { StoryPlayHelper.clearSavedPosition(app, it) }
        // Clears the saved positions of stories 1 to 3 and the current part, so no test starts
        // halfway through a story.
        StoryPlayHelper.resetPosition()
        // The callback returns true, so every message sent to this binder is consumed with no
        // playback and no reply.
        serve(Messenger(Handler(Looper.getMainLooper()) { true }).binder)  // a service that plays nothing
        EventBus.getDefault().register(this)
    }

    /** What bindService hands MusicServiceHelper for MusicService (Robolectric binds no service itself). */
    private fun serve(binder: IBinder) =
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MusicService::class.java), binder)

    @After
    fun tearDown() {
        controller?.destroy()
        // Set only by the test that starts a real MusicService.
        service?.destroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * 600 ms of looper time by default, enough for page changes and dialog posts.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun until(done: () -> Boolean) = Backend.waitFor { idle(100); done() }
    /**
     * Url of one voice part of a story as Backend serves it.
     */
    private fun voice(part: String) = "${Backend.URL}media/tone/$part/3.wav"

    private fun open(): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller!!.get()
        // More than one item means the stories have arrived beyond the trailing page; the update
        // dialog shows up once the config is read.
        until { pager(a).adapter!!.itemCount > 1 && a.supportFragmentManager.findFragmentByTag("updateView") != null }
        (a.supportFragmentManager.findFragmentByTag("updateView") as DialogFragment).dismiss()
        idle()
        return a
    }

    private fun pager(a: MainActivity) = a.findViewById<ViewPager2>(R.id.viewpager2)
    /**
     * ViewPager2's fragment adapter tags each page "f" followed by its item id; the id is the
     * story id here, and -1 is the trailing page.
     */
    private fun page(a: MainActivity, id: Int) = a.supportFragmentManager.findFragmentByTag("f$id")!!.requireView()
    private fun tap(v: View) {
        v.performClick()
        idle()
    }
    /** Dialogs and pages ignore a tap within 500 ms (wall clock) of the last one (ViewUtils.isFastClick). */
    private fun tapSlowly(v: View) {
        // 510 ms of wall-clock time clears the 500 ms window that ViewUtils.isFastClick checks.
        Thread.sleep(510)
        tap(v)
    }
    private fun tap(a: MainActivity, id: Int) = tap(a.findViewById<View>(id))
    private fun dialog(a: MainActivity, tag: String) = (a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!
    /**
     * The resource the play button's drawable was created from, which tells the play icon from the
     * pause icon.
     */
    private fun playIcon(a: MainActivity) = shadowOf((a.findViewById<ImageView>(R.id.img_play)).drawable).createdFromResId

    @Test
    fun showsTheServersStoriesSwipesToTheNextAndOpensTheFullText() {
        val a = open()
        assertEquals(4, pager(a).adapter!!.itemCount)  // three stories and the page of those to come
        assertEquals("月亮船", page(a, 1).findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(40, SpUtil.initAndGet(a)!!.get("young_time_limit", 0))  // the config the other screens read

        pager(a).currentItem = 1
        idle()
        assertEquals("小鱼找妈妈", page(a, 2).findViewById<TextView>(R.id.tv_title).text.toString())
        pager(a).currentItem = 3
        idle()
        // The trailing page says how many stories are still to come.
        assertEquals("当前还有2个故事，请稍后", page(a, -1).findViewById<TextView>(R.id.tv_title).text.toString())

        pager(a).currentItem = 0
        idle()
        val story = a.supportFragmentManager.findFragmentByTag("f1")!!
        val extra = page(a, 1).findViewById<TextView>(R.id.tv_extra)
        // Robolectric's text layout never cuts a line: give tv_extra what checkEllipsis gives a cut text
        extra.setOnClickListener(story as View.OnClickListener)
        // The tap comes slowly because the dialog's open is subject to the fast-click check.
        tapSlowly(extra)
        val full = (story.childFragmentManager.findFragmentByTag("watchMoreView") as DialogFragment).dialog!!
        assertEquals("乘着月亮船去旅行", full.findViewById<TextView>(R.id.tv_here_txt).text.toString())
        assertEquals(1f, full.findViewById<View>(R.id.img_bg).alpha)  // the home screen's picture came back behind it
    }

    @Test
    @Config(shadows = [PacedAudioTrack::class])
    fun playStartsTheStoryInTheMusicServiceAndPauseStopsIt() {
        // The test starts a MusicService itself; tearDown destroys it.
        service = startMusicService()
        val a = open()
        tap(a, R.id.img_play)
        // Play asks the service, with action 0 and tag default, to play the first part.
        assertEquals("0 default ${voice("392")}", heard.first())
        until { "playing default ${voice("392")}" in heard }
        assertEquals(R.mipmap.pause, playIcon(a))

        tap(a, R.id.img_play)
        until { "paused default" in heard }
        // Pause sends action 1 with no url, and the icon returns to play once the service reports
        // the pause.
        assertEquals("1 default null", heard.first { it.startsWith("1 ") })
        assertEquals(R.mipmap.play, playIcon(a))

        // played again, then paused by another screen (the voice-collection screen does on opening)
        heard.clear()
        tap(a, R.id.img_play)
        until { "playing default ${voice("392")}" in heard }
        // The same action 1 posted from elsewhere pauses the story too, and the home screen's icon
        // follows.
        EventBus.getDefault().post(MusicActionBean(1, ""))
        until { "paused default" in heard }
        assertEquals(R.mipmap.play, playIcon(a))
    }

    @Test
    fun aStoryWithoutVoicesPlaysNothing() {
        val a = open()
        // An empty ItemsBean has no voice parts, so nothing starts and the icon stays on play.
        StoryPlayHelper.play(a, ResultForStory.DataBean.ItemsBean(), a.supportFragmentManager)
        idle()
        assertEquals(R.mipmap.play, playIcon(a))
    }

    @Test
    fun aFishWithoutABitmapDrawsNothing() {
        // Passes if drawing with a null bitmap does not throw.
        FishView(0, null, 100, 100).draw(Canvas())
    }

    @Test
    fun reportsTheStoryWithAReasonAndTextAndTheServerStoresIt() {
        Backend.login(app)
        val a = open()
        tap(a, R.id.img_more)
        val reasons = dialog(a, "report").findViewById<RecyclerView>(R.id.recyclerView)
        // The second reason; the stored content begins with that reason's title, a full-width
        // colon and then the typed text.
        tap(reasons.getChildAt(1))
        tap(dialog(a, "report").findViewById(R.id.tv_ok))
        val edit = dialog(a, "editReport")
        edit.findViewById<EditText>(R.id.et_input_report).setText("内容不适合孩子")
        // The slow tap clears the fast-click window left by the previous tap on the reason dialog.
        tapSlowly(edit.findViewById(R.id.tv_ok))
        until { ShadowToast.getTextOfLatestToast() == "举报成功" }

        var stored: ResultForGetFeedBackList? = null
        // Reads the user's reports back through the app's own api client.
        AppConstants.apiClient!!.getFeedbackList("1", false, object : ResultCallback<ResultForGetFeedBackList> {
            override fun onSuccess(mData: ResultForGetFeedBackList) { stored = mData }
            override fun onError(msg: String) {}
            override fun onComplete() {}
        })
        until { stored != null }
        assertEquals("政治敏感：内容不适合孩子", stored!!.data.items[0].content)
    }

    @Test
    fun aShorterReasonListForgetsTheChosenReason() {
        Backend.login(app)
        val a = open()
        tap(a, R.id.img_more)
        val reasons = dialog(a, "report").findViewById<RecyclerView>(R.id.recyclerView)
        // Chooses the fifth reason, then swaps in a list of two, so the chosen index no longer
        // exists and OK asks for a reason.
        tap(reasons.getChildAt(4))
        (reasons.adapter as ReportAdapter).setItems(listOf("色情低俗", "其他").map { ReportItem().apply { title = it } })
        tap(dialog(a, "report").findViewById(R.id.tv_ok))
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewStoryListDropsTheStateOfStoriesItNoLongerHas() {
        val a = open()
        pager(a).currentItem = 1
        idle()
        val adapter = pager(a).adapter as StoryAdapter
        // Removes the story at index 1, which is story 2.
        adapter.setItems(adapter.getItems().filterIndexed { i, _ -> i != 1 }.toMutableList())
        idle()
        // The adapter must not keep saved state for a story it no longer has.
        assertFalse("s#2" in (adapter.saveState() as Bundle).keySet())  // story 2's saved state
    }

    /** StoryPlayHelper: the parts play in turn, a heard story starts again, a half-heard one asks. */
    @Test
    fun partsFollowEachOtherAndAHalfHeardStoryAsksToContinueOrRestart() {
        Backend.login(app)
        val a = open()
        pager(a).currentItem = 1
        idle()
        tap(a, R.id.img_play)
        // The end of the default playback moves on to the next part; an end with tag other leaves
        // the story alone.
        EventBus.getDefault().post(MusicEnd("default"))
        EventBus.getDefault().post(MusicEnd("other"))  // another screen's playback ending is not the story's
        // Only two parts were asked for: the first, then the second after one end.
        assertEquals(listOf(voice("330"), voice("349")), heard.filter { it.startsWith("0 ") }.map { it.substringAfterLast(" ") })
        // After the last part ends, the story counts as heard: the icon goes back to play and the
        // guest count becomes 1.
        EventBus.getDefault().post(MusicEnd("default"))  // the last part ended: the story was heard
        idle()
        assertEquals(R.mipmap.play, playIcon(a))
        assertEquals(1, SpUtil.initAndGet(a)!!.get("dayuListenNum", 0))

        heard.clear()
        // A heard story starts from its first part without asking.
        tap(a, R.id.img_play)  // heard to the end: from the first part again, without asking
        assertEquals("0 default ${voice("330")}", heard.first())
        EventBus.getDefault().post(MusicEnd("default"))
        tap(a, R.id.img_play)  // pause in the second part
        // Played again after pausing in the second part, the story asks whether to go on.
        tap(a, R.id.img_play)
        val ask = dialog(a, "warmView")
        assertEquals("是否继续收听？", ask.findViewById<TextView>(R.id.tv_tips).text.toString())
        heard.clear()
        // Going on resumes from the second part.
        tapSlowly(ask.findViewById(R.id.lin_choose1))  // go on
        assertEquals("0 default ${voice("349")}", heard.first())
        tap(a, R.id.img_play)
        tap(a, R.id.img_play)
        heard.clear()
        // Choosing to restart plays the first part again.
        tapSlowly(dialog(a, "warmView").findViewById(R.id.btn_choose2))  // from the start
        assertEquals("0 default ${voice("330")}", heard.first())
    }

    @Test
    fun aGuestMayHearAsManyStoriesAsTheConfigAllows() {
        val a = open()
        SpUtil.initAndGet(a)!!.put("dayuListenNum", 3)  // no_login_read_num is "3"
        tap(a, R.id.img_play)
        // At the limit a guest is sent to login, and nothing is asked of the music service.
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(heard.none { it.startsWith("0 ") })
        assertEquals(R.mipmap.play, playIcon(a))

        Backend.login(app)
        tap(a, R.id.img_play)
        // Once logged in, the limit no longer applies: no login screen opens and the first part
        // plays.
        assertNull(shadowOf(a).nextStartedActivity)
        assertEquals("0 default ${voice("392")}", heard.first())
    }
}

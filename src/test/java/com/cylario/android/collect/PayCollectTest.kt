/*
 * Robolectric tests that drive PayCollectActivity against Backend and check its topic pages, their
 * background music, the recording flow, publishing a take and a restored page. Before each test,
 * Backend is reset, the stored user and pager page are put back, RecordState.state is set to 1,
 * and a Played subscriber joins the default EventBus. The music events the screen posts are then
 * compared as text through played.events. open() builds the activity and waits for the record
 * button and an idle refresh layout before any step runs. Taps and recordings move the main
 * looper's clock forward so that the screen's timers and posted work run. record() fills the
 * recorder's file with a fixed byte pattern, so a published take can be checked byte for byte
 * against what the server serves.
 */
package com.cylario.android.collect

import android.Manifest.permission.RECORD_AUDIO
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.SpUtil
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.MyWorkActivity
import com.cylario.android.activity.PayCollectActivity
import com.cylario.android.adapter.MyWorkAdapter
import com.cylario.android.adapter.PayCollectAdapter
import com.cylario.android.play.newTake
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import constant.RecordState
import java.net.URL
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Issue 12: the voice collection screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PayCollectTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Collects the music events posted on EventBus while a test runs; tests compare only the
     * latest one, as text such as "5 default <url>".
     */
    private val played = Played()
    private var controller: ActivityController<PayCollectActivity>? = null
    /**
     * 3000 bytes cycling 0..6, written into every take so that the uploaded file can be matched by
     * assertArrayEquals after publishing.
     */
    private val take = ByteArray(3000) { (it % 7).toByte() }

    @Before
    fun setUp() {
        Backend.reset()
        // The preferences outlive a single test, so the stored user and the remembered pager page
        // are set again; otherwise a login or page from an earlier test would leak in.
        SpUtil.initAndGet(app)?.put("userId", "")
        SpUtil.initAndGet(app)?.put("payviewpagerItem", 0)
        // RecordState is static state shared by every test, so it is set back before each one.
        RecordState.state = 1
        EventBus.getDefault().register(played)
    }

    @After
    fun tearDown() {
        // Null when a test never called open().
        controller?.destroy()
        // The bus is process-wide; without this, Played would go on receiving events in later
        // tests.
        EventBus.getDefault().unregister(played)
    }

    /**
     * Advances the main looper's clock; with the default 0 it runs only the tasks already due.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    /**
     * Each pass of Backend.waitFor advances the looper by 100 ms before checking done, so delayed
     * UI work and network callbacks both get to finish.
     */
    private fun until(done: () -> Boolean) = Backend.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done()
    }

    private fun open(): PayCollectActivity {
        controller = Robolectric.buildActivity(PayCollectActivity::class.java).setup()
        val a = controller!!.get()
        // The record button showing and the refresh layout back in RefreshState.None mark the end
        // of the first topic load.
        until { shown(a, R.id.cons_record) && refresh(a).state == RefreshState.None }
        return a
    }

    private fun pager(a: PayCollectActivity) = a.findViewById<ViewPager>(R.id.viewpager)
    private fun refresh(a: PayCollectActivity) = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
    private fun shown(a: PayCollectActivity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    private fun text(a: PayCollectActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Each click is followed by idle() so that the work the click posts has run before the next
     * assertion.
     */
    private fun tap(a: PayCollectActivity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }
    /**
     * Expected text of the event that starts a page's background music: code 5, tag default and
     * the tone file under Backend.URL.
     */
    private fun bgm(name: String) = "5 default ${Backend.URL}media/tone/$name/10.wav"
    /**
     * Reads tv_title from each page fragment; requireView throws if a page's view has not been
     * created yet.
     */
    private fun topics(a: PayCollectActivity) = (pager(a).adapter as PayCollectAdapter).let { adapter ->
        (0 until adapter.count).map { adapter.getFragment(it).requireView().findViewById<TextView>(R.id.tv_title).text.toString() }
    }

    /** Records a take of [seconds] (the microphone's bytes are written where the recorder writes). */
    private fun record(a: PayCollectActivity, seconds: Long) = newTake { tap(a, R.id.cons_record) }.also {
        // The first tap has already started recording; writing here puts the microphone bytes into
        // the recorder's file. The looper clock then runs for [seconds] so the screen's timer
        // counts them, and the second tap stops recording; the take file is returned.
        it.writeBytes(take)
        idle(seconds)
        tap(a, R.id.cons_record)
    }

    @Test
    fun showsATopicPerPageWithItsMusicAndReloadsOnPull() {
        val a = open()
        assertEquals(listOf("睡前故事朗读", "家乡的声音", "童谣新唱"), topics(a))
        // The first page's music starts on its own once the topics load.
        assertEquals(bgm("262"), played.events.last())
        pager(a).currentItem = 1
        idle()
        assertEquals(bgm("294"), played.events.last())

        // Keeping page 0's fragment lets the wait below tell that the pull replaced the pages
        // rather than leaving the old ones.
        val before = (pager(a).adapter as PayCollectAdapter).getFragment(0)
        refresh(a).autoRefresh()
        until { (pager(a).adapter as PayCollectAdapter).getFragment(0) !== before && refresh(a).state == RefreshState.None }
        assertEquals(listOf("睡前故事朗读", "家乡的声音", "童谣新唱"), topics(a))
        // After the reload the screen is back on page 0 and plays that page's music again.
        assertEquals(bgm("262"), played.events.last())
    }

    @Test
    fun recordsWithLoginAndMicrophoneRefusesShortTakesPlaysAndCancels() {
        val a = open()
        tap(a, R.id.cons_record)
        // With no user logged in, the record tap opens the login screen instead of recording.
        assertEquals(LoginActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        Backend.login(app)
        tap(a, R.id.cons_record)
        val asked = shadowOf(a).lastRequestedPermission
        // The permission request uses code 108, and the button does not start timing until the
        // request is answered.
        assertEquals(108, asked.requestCode)
        assertArrayEquals(arrayOf(RECORD_AUDIO), asked.requestedPermissions)
        assertFalse(shown(a, R.id.cons_record_time))
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        // Robolectric does not answer the request itself, so the grant is made in the shadow and
        // the result is delivered by hand with the same code.
        a.onRequestPermissionsResult(108, arrayOf(RECORD_AUDIO), intArrayOf(PERMISSION_GRANTED))
        idle(10)
        assertTrue(shown(a, R.id.cons_record_time))
        assertEquals("暂停", text(a, R.id.tv_recode_status))
        // Ten seconds is below the 20 s minimum, so stopping shows the retry toast and returns to
        // the record button.
        tap(a, R.id.cons_record)
        assertEquals("录音时长小于20s，请重试", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(a, R.id.cons_record))
        assertFalse(shown(a, R.id.cons_record_after))

        // 25 s passes the minimum; the finished panel shows the length in seconds as 25".
        val first = record(a, 25)
        assertEquals("录音", text(a, R.id.tv_recode_status))
        assertTrue(shown(a, R.id.cons_record_after))
        assertEquals("25\"", text(a, R.id.tv_record_time))

        tap(a, R.id.img_play)
        // Playing posts action 0 with tag other and the take's path; a second tap posts action 1
        // with no url.
        assertEquals("0 other $first", played.events.last())
        assertTrue(shown(a, R.id.loading))
        tap(a, R.id.img_play)
        assertEquals("1 other null", played.events.last())

        // Cancel throws the take away and brings back the record button.
        tap(a, R.id.tv_cancel)
        assertTrue(shown(a, R.id.cons_record))
        assertFalse(shown(a, R.id.cons_record_after))

        // a new take has a file of its own: the music service caches what it plays by path
        val second = record(a, 21)
        // The second take's own path, not the first one's, is sent to the music service.
        tap(a, R.id.img_play)
        assertEquals("0 other $second", played.events.last())
    }

    @Test
    fun recordingStopsItselfAtFiveMinutes() {
        Backend.login(app)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val a = open()
        tap(a, R.id.cons_record)
        // After 299 s the minutes and seconds fields read 04:59 and recording is still running;
        // one more second reaches 300 and the screen stops by itself, showing 300".
        idle(299)
        assertEquals("04:59", text(a, R.id.tv_recording_time_m) + ":" + text(a, R.id.tv_recording_time_s))
        assertFalse(shown(a, R.id.cons_record_after))
        idle(1)
        assertTrue(shown(a, R.id.cons_record_after))
        assertEquals("300\"", text(a, R.id.tv_record_time))
    }

    @Test
    fun publishesTheTakeOnceTheAgreementIsTicked() {
        Backend.login(app)
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val a = open()
        // Page 1 is the topic whose list_id is 12 on the server.
        pager(a).currentItem = 1
        record(a, 42)

        // not ticked: the agreement row shakes, nothing is sent
        tap(a, R.id.img_publish)
        // Publishing without the agreement ticked starts one animation on the agreement row and
        // keeps the finished panel.
        assertEquals(1, shadowOf(a.findViewById<View>(R.id.cons_pri)).animations.size)
        assertTrue(shown(a, R.id.cons_record_after))

        a.findViewById<CheckBox>(R.id.checkbox).isChecked = true
        tap(a, R.id.img_publish)
        until { shown(a, R.id.cons_record) }
        // A successful publish returns to the record button and clears the tick for the next take.
        assertFalse(a.findViewById<CheckBox>(R.id.checkbox).isChecked)

        // The user's works as the server lists them: 4 items, with the new take at index 0.
        val works = Backend.get("api/works?page=1", UserManager.getToken(app)).getAsJsonObject("data").getAsJsonArray("items")
        assertEquals(4, works.size())
        val work = works[0].asJsonObject
        assertEquals(12, work["list_id"].asInt)
        assertEquals(42, work["duration"].asInt)
        // The url the server stored serves exactly the bytes written into the take.
        assertArrayEquals(take, URL(work["url"].asString).readBytes())

        // and it shows in My works
        val mine = Robolectric.buildActivity(MyWorkActivity::class.java).setup()
        val list = mine.get().findViewById<RecyclerView>(R.id.recyclerView)
        until { list.adapter!!.itemCount > 0 }
        // Adapter position 1 holds the new work, as items[1] in the adapter confirms below; its 42
        // seconds show as 00:42.
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("家乡的声音", row.findViewById<TextView>(R.id.tv_work).text.toString())
        assertEquals("00:42", row.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals(work["url"].asString, (list.adapter as MyWorkAdapter).items[1].url)
        mine.destroy()
    }

    @Test
    fun aRestoredPageKeepsItsTopicAndMusic() {
        val a = open()
        pager(a).currentItem = 2
        idle()
        // The activity is paused, saved, stopped and brought back without being recreated, then
        // reloaded; page 2 must keep its index, its payId "13" and its music.
        controller!!.pause().saveInstanceState(Bundle()).stop().restart().resume()
        val before = (pager(a).adapter as PayCollectAdapter).getFragment(0)
        refresh(a).autoRefresh()
        until { (pager(a).adapter as PayCollectAdapter).getFragment(0) !== before && refresh(a).state == RefreshState.None }
        assertEquals(2, pager(a).currentItem)
        assertEquals("13", a.payId)
        assertEquals(bgm("330"), played.events.last())
    }
}

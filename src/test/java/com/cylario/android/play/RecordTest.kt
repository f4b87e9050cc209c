/*
 * Records a take on the collection screen and plays it back through MusicService. setUp resets
 * Backend and RecordState, starts a fresh service and registers a Heard; tearDown destroys screens
 * newest first, then the service. The test fills the file the recorder opened with a downloaded
 * WAV, moves the main looper clock through the recording timer up to its five-minute limit, then
 * opens the home screen so playback of the take goes through the service and its events reach
 * Heard.
 */
package com.cylario.android.play

import android.Manifest.permission.RECORD_AUDIO
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.MainActivity
import com.cylario.android.activity.PayCollectActivity
import com.cylario.android.music.MusicService
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import constant.RecordState
import java.net.URL
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Issue 8: a take is recorded (AudioRecorder, RecordTimer) and played back through MusicService. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp", shadows = [PacedAudioTrack::class])
class RecordTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var service: ServiceController<MusicService>? = null
    private val screens = ArrayList<ActivityController<*>>()
    private val heard = Heard()

    @Before
    fun setUp() {
        Backend.reset()
        // A process-wide value that a test can leave changed, so it is set again before each test.
        RecordState.state = 1
        service = startMusicService()
        EventBus.getDefault().register(heard)
    }

    @After
    fun tearDown() {
        screens.reversed().forEach { it.destroy() }
        service?.destroy()
        EventBus.getDefault().unregister(heard)
    }

    /**
     * Moves the main looper clock on by whole seconds, running every task due in that time.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun text(a: PayCollectActivity, id: Int) = a.findViewById<TextView>(id).text.toString()
    /**
     * Joins the minute and second views as "mm:ss", e.g. "01:01" after 61 seconds.
     */
    private fun clock(a: PayCollectActivity) = text(a, R.id.tv_recording_time_m) + ":" + text(a, R.id.tv_recording_time_s)

    @Test
    fun aTakeCountsItsSecondsStopsAtFiveMinutesIntoItsFileAndPlaysBack() {
        Backend.login(app)
        // Without RECORD_AUDIO granted the take could not start.
        shadowOf(app).grantPermissions(RECORD_AUDIO)
        val a = Robolectric.buildActivity(PayCollectActivity::class.java).setup().also { screens += it }.get()
        // Taps come only once the refresh has finished and the record button is on screen.
        until { a.findViewById<SmartRefreshLayout>(R.id.refreshLayout).state == RefreshState.None && a.findViewById<View>(R.id.cons_record).isShown }

        // newTake compares the cache directory before and after the tap to find the one new file.
        val take = newTake { a.findViewById<View>(R.id.cons_record).performClick() }
        // the microphone: what it hears lands in the recorder's file
        take.writeBytes(URL(Backend.URL + "media/tone/523/2.wav").readBytes())
        idle(61)
        assertEquals("01:01", clock(a))
        // 61 s plus 238 s is 299 s, shown as "04:59".
        idle(238)
        assertEquals("04:59", clock(a))
        // the five minutes are up: the take stops by itself, all of it kept
        idle(1)
        // One more second reaches 300 s; the take stops and its length shows as 300 seconds with
        // the after-record panel visible.
        assertEquals("300\"", text(a, R.id.tv_record_time))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.cons_record_after).visibility)

        // the home screen hands what the screens play to the music service (opened only now:
        // five minutes of its fish pond's frames are slow under Robolectric)
        screens.add(0, Robolectric.buildActivity(MainActivity::class.java).setup())
        // Runs what is due now without moving the clock, so the home screen finishes its startup
        // work before play is tapped.
        idle(0)
        a.findViewById<View>(R.id.img_play).performClick()
        until { "end other" in heard.events }
        // The take plays from its file as a file URI, under the tag "other", and ends on its own.
        assertEquals(listOf("info other ${Uri.fromFile(take)}", "end other"), heard.told("other"))
    }
}

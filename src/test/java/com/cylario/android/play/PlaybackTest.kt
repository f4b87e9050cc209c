/*
 * Checks, under Robolectric with PacedAudioTrack pacing the players' tracks, that stories and
 * works play through MusicService and that the events it posts over EventBus arrive in the right
 * order. Each test starts a fresh service and registers a Heard in setUp, then opens screens, taps
 * their controls and moves the clock with until and play until the awaited event shows up. Screens
 * are listed as they open so tearDown can destroy them newest first, before the service they
 * bound. Assertions compare Heard.told lists, in which repeated progress events in a row count
 * once.
 */
package com.cylario.android.play

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.MainActivity
import com.cylario.android.activity.MyWorkActivity
import com.cylario.android.activity.PayCollectActivity
import com.cylario.android.adapter.MyWorkAdapter
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.music.MusicService
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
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

/** Issue 8: stories and works play through MusicService, which the home screen binds. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp", shadows = [PacedAudioTrack::class])
class PlaybackTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp from startMusicService, which also lets go of any service a test before left
     * bound.
     */
    private var service: ServiceController<MusicService>? = null
    /**
     * Controllers in the order opened; a test that closes one early also removes it so tearDown
     * does not destroy it twice.
     */
    private val screens = ArrayList<ActivityController<*>>()
    /**
     * JUnit makes a new test instance per test, so each test starts with empty event lists.
     */
    private val heard = Heard()
    /**
     * The two parts the default story is expected to play in turn; the switch from part1 to part2
     * comes after part1's end.
     */
    private val part1 = Backend.URL + "media/tone/392/3.wav"
    private val part2 = Backend.URL + "media/tone/440/3.wav"

    /**
     * Backend is reset before the service starts, and the service exists before any screen is
     * opened, so a screen can bind to it.
     */
    @Before
    fun setUp() {
        Backend.reset()
        service = startMusicService()
        EventBus.getDefault().register(heard)
    }

    @After
    fun tearDown() {
        // Newest first, so a screen opened over the home screen is gone before it, and all screens
        // are gone before the service they bound is destroyed.
        screens.reversed().forEach { it.destroy() }
        service?.destroy()
        EventBus.getDefault().unregister(heard)
    }

    private fun openHome(): MainActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }.get()
        // More than one pager page means the home screen has loaded its content from Backend and
        // the play button has a story behind it.
        until { (home.findViewById<ViewPager2>(R.id.viewpager2).adapter?.itemCount ?: 0) > 1 }
        return home
    }

    private fun tap(view: View) {
        view.performClick()
        // Runs the main-thread work the click posted before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps play on the paused story: it goes on from where it stopped, [stoppedAt] ms. */
    private fun playOn(home: MainActivity, stoppedAt: Long) {
        // The first PlayInfoBean after this count is the one reporting where playback went on.
        val polls = heard.infos.size
        tap(home.findViewById(R.id.img_play))
        until { heard.infos.size > polls }
        val resumed = heard.infos[polls]
        assertEquals(part1, resumed.currentPlayUrl)
        // Accepts a position from the pause point up to 2500 ms later; stopped at 800 and went on
        // at 1200 gives 400 and passes, while a restart from zero gives a negative difference and
        // fails.
        assertTrue("stopped at $stoppedAt, went on at ${resumed.current}", resumed.current - stoppedAt in 0L..2500L)
    }

    @Test
    fun storyPlaysPausesAndGoesOnPartByPart() {
        val home = openHome()
        tap(home.findViewById(R.id.img_play))
        // Lets the first part get past 500 ms so the pause has a position worth keeping.
        until { (heard.last("default")?.current ?: 0) > 500 }
        tap(home.findViewById(R.id.img_play))
        until { "pause default" in heard.events }
        val stoppedAt = heard.last("default")!!.current
        // While paused, two seconds of clock must bring no new progress event.
        val polls = heard.infos.size
        play(2000)
        assertEquals(polls, heard.infos.size)

        playOn(home, stoppedAt)
        until { heard.last("default")!!.currentPlayUrl == part2 }
        // The end of part1 is reported as "end default" before part2's first event.
        assertEquals(listOf("info default $part1", "pause default", "info default $part1", "end default", "info default $part2"),
            heard.told("default"))
    }

    @Test
    fun aWorkPausesTheStoryWhichGoesOnWhereItStopped() {
        Backend.login(app)
        val home = openHome()
        tap(home.findViewById(R.id.img_play))
        until { (heard.last("default")?.current ?: 0) > 500 }

        val works = Robolectric.buildActivity(MyWorkActivity::class.java).setup().also { screens += it }.get()
        val list = works.findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = list.adapter as MyWorkAdapter
        until { adapter.itemCount > 3 }
        // Looks the row up each time, since the view holder for a position can change while the
        // list updates.
        val row = { i: Int -> list.findViewHolderForAdapterPosition(i)!!.itemView }
        // Playing a work under the tag "other" pauses the default story; its last reported
        // position is where it must go on later.
        tap(row(1))
        until { heard.last("other") != null }
        val stoppedAt = heard.last("default")!!.current
        // another work under the same tag starts from its beginning
        tap(row(3))
        until { heard.last("other")!!.currentPlayUrl == adapter.items[3].url }
        // Under 500 ms means the second work did not take over the first work's position.
        assertTrue(heard.last("other")!!.current < 500)
        // the end of the work resets its row
        until { "end other" in heard.events && row(3).findViewById<View>(R.id.play_icon).visibility == View.VISIBLE }
        assertEquals(listOf("info default $part1", "pause default"), heard.told("default"))
        assertEquals(listOf("info other ${adapter.items[1].url}", "info other ${adapter.items[3].url}", "end other"),
            heard.told("other"))

        // Closes the works screen at index 1 and drops it from the list before tapping play on the
        // home screen again.
        screens.removeAt(1).destroy()
        playOn(home, stoppedAt)
    }

    @Test
    fun resumeOrPlayStartsATagNotPlayedYet() {
        openHome()
        // Posts the action straight onto EventBus for a tag nothing has played yet; the service
        // must start part2 under that tag.
        EventBus.getDefault().post(MusicActionBean(2, "other", part2))
        until { heard.last("other")?.currentPlayUrl == part2 }
    }

    @Test
    fun collectionTopicsPlayTheirMusicFromTheFirstOpen() {
        val home = openHome()
        tap(home.findViewById(R.id.lin_paycollect))
        // Robolectric records the activity the home screen starts without launching it, so the
        // recorded intent is built into a screen here.
        screens += Robolectric.buildActivity(PayCollectActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        until { Backend.served("media/tone/262/10.wav") > 0 }
    }
}

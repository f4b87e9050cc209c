/*
 * Launches the splash screen under Robolectric and checks a first launch, a later start, leaving
 * before the jump, and the foreground and background events the app posts. Each test resets
 * Backend, overwrites the userId, sets the privacy agreement to false, then sets launchFirst and,
 * where needed, lastVersionCode before building WelcomeActivity. Time moves only when `idle`
 * advances the main looper, so every delay checked here is measured on that clock.
 */
package com.cylario.android.home

import android.os.Looper
import android.view.View
import app.util.SpUtil
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.MainActivity
import com.cylario.android.activity.WelcomeActivity
import com.cylario.android.bean.CurrentIsForeGround
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Issue 2: the start from the launcher — the splash, then the home screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read through SpUtil.initAndGet on every access; the !! fails the test at once if that
     * returns null.
     */
    private val sp get() = SpUtil.initAndGet(app)!!

    @Before
    fun setUp() {
        Backend.reset()
        sp.put("userId", "")
        sp.put("isAgreeThePrivacyPolicy", false)
    }

    /**
     * Runs the main-looper tasks due within ms of looper time, so posted delays fire without any
     * real waiting.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun aFirstLaunchShowsThePrivacyCardAndAgreeSavesTheLaunchSettingsAndOpensHome() {
        sp.put("launchFirst", true)
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        assertEquals(View.GONE, splash.findViewById<View>(R.id.card_pri).visibility)
        // The privacy card is still hidden right after setup and must be visible once 1700 ms have
        // passed. Until the user agrees, nothing is started.
        idle(1700)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.card_pri).visibility)
        assertNull(shadowOf(splash).peekNextStartedActivity())

        // Agreeing writes launchFirst false and the agreement true, starts MainActivity and
        // finishes the splash. All of this is checked without idling, so it happens inside the
        // click.
        splash.findViewById<View>(R.id.btn_agree).performClick()
        assertEquals(false, sp.get("launchFirst", true))
        assertEquals(true, sp.get("isAgreeThePrivacyPolicy", false))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun aSecondStartShowsTheServersAdThenGoesOnHome() {
        sp.put("launchFirst", false)
        // Unlike the 0 used in the next test, this value leads to the ad path instead of the 500
        // ms jump.
        sp.put("lastVersionCode", 56)
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        // Steps 100 ms at a time until the ad image is visible; meanwhile the privacy card stays
        // hidden and home has not started.
        Backend.waitFor { idle(100); splash.findViewById<View>(R.id.img_ad).visibility == View.VISIBLE }
        assertEquals(View.GONE, splash.findViewById<View>(R.id.card_pri).visibility)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        // Then steps 500 ms at a time until an activity is started, and that activity must be
        // MainActivity.
        Backend.waitFor { idle(500); shadowOf(splash).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun backBeforeTheJumpLeavesTheHomeScreenClosed() {
        sp.put("launchFirst", false)
        sp.put("lastVersionCode", 0)  // an upgrade: home follows after 500 ms
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // The splash is paused, stopped and destroyed before its 500 ms jump, and then 1000 ms
        // pass. No started activity means the pending jump was dropped when the splash was
        // destroyed.
        splash.pause().stop().destroy()
        idle(1000)
        assertNull(shadowOf(splash.get()).peekNextStartedActivity())
    }

    @Test
    fun leavingTheAppAndComingBackIsPostedAsBackgroundThenForeground() {
        sp.put("launchFirst", true)
        val seen = ArrayList<Boolean>()
        // An anonymous subscriber appends each CurrentIsForeGround value in arrival order. It is
        // unregistered before the assertion so it cannot collect events from later tests.
        val listener = object { @Subscribe fun on(e: CurrentIsForeGround) { seen += e.isForeground } }
        EventBus.getDefault().register(listener)
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        idle(300)
        splash.pause().stop()
        idle(300)
        splash.restart().resume()
        idle(300)
        EventBus.getDefault().unregister(listener)
        // Expected order: foreground on start, background after the stop, foreground again after
        // restart and resume.
        assertEquals(listOf(true, false, true), seen)
    }
}

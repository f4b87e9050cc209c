/*
 * Checks the daily reminder screen: the switch and the picked time are sent to the server and
 * shown again by a fresh screen, and switching on while notifications are blocked offers the
 * system settings. setUp resets Backend, logs in and removes the three reminder keys from SpUtil,
 * so what a screen shows comes from the server. open waits for the server's title before a test
 * taps anything.
 */
package com.cylario.android.settings

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.SpUtil
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.DayWarmActivity
import com.cylario.android.clickSlowly
import com.cylario.android.tap
import com.github.gzuliyujiang.wheelpicker.widget.TimeWheelLayout
import com.suke.widget.SwitchButton
import java.time.Duration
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class DayWarmTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Fetched anew on each use through SpUtil.initAndGet.
     */
    private val sp get() = SpUtil.initAndGet(app)!!

    @Before
    fun setUp() {
        Backend.reset()
        Backend.login(app)
        listOf("isMsgWarmOpen", "msgWarmTime", "msgWarmTitle").forEach { sp.remove(it) }
    }

    private fun open(): DayWarmActivity {
        val activity = Robolectric.buildActivity(DayWarmActivity::class.java).setup().get()
        // An empty title means the server's answer has not been applied yet.
        Backend.waitFor { activity.findViewById<TextView>(R.id.tv_day_warm_title).text.isNotEmpty() }
        return activity
    }

    @Test
    fun switchAndPickedTimeAreSavedOnTheServer() {
        val activity = open()
        val switch = activity.findViewById<SwitchButton>(R.id.switch_button)
        assertEquals("今天也来听一个温暖的故事吧", activity.findViewById<TextView>(R.id.tv_day_warm_title).text.toString())
        assertTrue(switch.isChecked)
        tap(switch)
        // The saved value appears only after the server call, so the test polls for it.
        Backend.waitFor { sp["isMsgWarmOpen", true] == false }
        activity.findViewById<View>(R.id.lin_choose_warm_time).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The time picker is the newest AlertDialog; its content view is the TimeWheelLayout whose
        // wheels are set directly.
        val picker = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        (shadowOf(picker).view as TimeWheelLayout).run { hourWheelView.value = 21; minuteWheelView.value = 5 }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Hour 21 and minute 5 are saved zero-padded as "21:05".
        Backend.waitFor { sp["msgWarmTime", ""] == "21:05" }

        // a fresh screen with nothing kept locally shows what the server holds
        listOf("isMsgWarmOpen", "msgWarmTime", "msgWarmTitle").forEach { sp.remove(it) }
        val again = open()
        // Gives the screen a second of clock to apply the server's answer to the switch and the
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(again.findViewById<SwitchButton>(R.id.switch_button).isChecked)
        assertEquals("21:05", again.findViewById<TextView>(R.id.tv_warm_time).text.toString())
    }

    @Test
    fun turningOnWithNotificationsBlockedOffersTheSystemSettings() {
        val activity = open()
        val switch = activity.findViewById<SwitchButton>(R.id.switch_button)
        // The first tap turns the reminder off; notifications are blocked only after that, so the
        // second tap turns it on against blocked notifications.
        tap(switch)
        Backend.waitFor { sp["isMsgWarmOpen", true] == false }
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        tap(switch)
        val prompt = activity.supportFragmentManager.findFragmentByTag("BindPhoneNumView") as DialogFragment
        // Confirming the prompt leads to the system's notification settings for the app.
        clickSlowly(prompt.dialog!!.findViewById(R.id.btn_jump))
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        // the reminder itself is switched on all the same
        Backend.waitFor { sp["isMsgWarmOpen", false] == true }
    }
}

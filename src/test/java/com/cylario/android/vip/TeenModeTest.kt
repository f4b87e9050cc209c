/*
 * Walks teen mode through its screens under Robolectric. It switches the mode on and off with a
 * four-digit password, checked by the server when logged in and against the stored password when
 * not. It also covers the find-password screen and the home screen's daily time limit. The test
 * object subscribes to EventBus from setUp to tearDown and counts ExitEvent and TeenModeChange
 * posts, which assertions and waits read. Screens built through open() or home() are kept in
 * opened and destroyed after each test, and the shared prefs are reset before and after because
 * they persist across tests.
 */
package com.cylario.android.vip

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.util.SpUtil
import app.util.TeenModeManager
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.MainActivity
import com.cylario.android.activity.SettingActivity
import com.cylario.android.activity.teenmode.TeenModeActivity
import com.cylario.android.activity.teenmode.TeenModeFindPasswordActivity
import com.cylario.android.activity.teenmode.TeenModeSetPassworkActivity
import com.cylario.android.bean.TeenModeChange
import com.jyn.vcview.VerificationCodeView
import event.ExitEvent
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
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
import org.robolectric.shadows.ShadowToast

/** Issue 14: teen mode — turning it on and off with its password, finding the password, the daily limit. */
@RunWith(RobolectricTestRunner::class)
class TeenModeTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every controller built here, so tearDown can destroy them all.
     */
    private val opened = ArrayList<ActivityController<*>>()
    private var exits = 0
    private var changes = 0

    /**
     * These count posts only while the test is registered; leaveAndReturn and home wait on changes
     * growing.
     */
    @Subscribe fun on(e: ExitEvent) { exits++ }
    @Subscribe fun on(e: TeenModeChange) { changes++ }

    @Before
    fun setUp() {
        Backend.reset()
        // the prefs (SpUtil) outlive a test: start logged out with teen mode off and no time used
        SpUtil.initAndGet(app)!!.put("userId", "")
        TeenModeManager.setTeenModeEnabled(app, false)
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        opened.forEach { it.destroy() }
        EventBus.getDefault().unregister(this)
        // leave the process-wide prefs as the other tests expect them
        TeenModeManager.setTeenModeEnabled(app, false)
        // Restores 40 and "22_6" for later tests; the limit tests overwrite both.
        SpUtil.initAndGet(app)!!.put("young_time_limit", 40)
        SpUtil.initAndGet(app)!!.put("young_time_range", "22_6")
    }

    /**
     * Advances the main looper clock by ms, 600 by default, and runs what falls due.
     */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * With from, the intent is the last one from started, and its component must name type.
     * nextStartedActivity removes it, so each call uses up one. Without from, the screen is built
     * with no intent of its own.
     */
    private fun <T : Activity> open(type: Class<T>, from: Activity? = null): T {
        val intent = from?.let { shadowOf(it).nextStartedActivity.also { i -> assertEquals(type.name, i.component!!.className) } }
        return Robolectric.buildActivity(type, intent).setup().also { opened += it }.get()
    }

    /**
     * The code view's first child is taken to be the field that receives the digits.
     */
    private fun code(a: Activity) = a.findViewById<VerificationCodeView>(R.id.verficationCodeView).getChildAt(0) as EditText
    private fun type(a: Activity, digits: String) {
        // All four digits are set at once, standing in for typing the whole entry.
        code(a).setText(digits)
        idle()
    }
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun token() = UserManager.getToken(app)

    @Test
    fun turningOnWhileLoggedInSetsTheServerPasswordAndTheSettingsRowShowsOn() {
        Backend.login(app)
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().also { opened += it }
        // Child 2 of lin_menu is the teen mode row, whose tv_tag_value shows its state.
        val row = settings.get().findViewById<LinearLayout>(R.id.lin_menu).getChildAt(2)
        assertEquals("未开启", row.findViewById<TextView>(R.id.tv_tag_value).text.toString())
        idle()
        row.performClick()
        val teen = open(TeenModeActivity::class.java, settings.get())
        assertEquals("青少年模式未开启", text(teen, R.id.tv_teen_mode))
        // Guards against a literal backslash-n in the description text.
        assertFalse(text(teen, R.id.tv_des1).contains("\\n"))
        teen.findViewById<View>(R.id.btn_open_teenmode).performClick()
        val set = open(TeenModeSetPassworkActivity::class.java, teen)

        type(set, "1234")
        assertEquals("确认密码", text(set, R.id.tv_tag_name))
        // After the first entry the field is cleared for the confirmation.
        assertEquals("", code(set).text.toString())
        type(set, "1243")  // a second entry that differs is refused
        assertEquals("两次密码不一致，请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("", code(set).text.toString())
        assertFalse(TeenModeManager.isTeenModeEnabled(app))
        type(set, "1234")
        Backend.waitFor { set.isFinishing }

        assertTrue(TeenModeManager.isTeenModeEnabled(app))
        // The server now holds 1234: verifying it there returns code 200001.
        assertEquals(200001, Backend.post("api/teen/verify", mapOf("password" to "1234"), token())["code"].asInt)
        assertTrue(teen.isFinishing)  // closed by the RefreshEvent
        // The row is read again after a pause and resume cycle.
        settings.pause().resume()
        assertEquals("已开启", row.findViewById<TextView>(R.id.tv_tag_value).text.toString())
    }

    @Test
    fun turningOffWhileLoggedInIsCheckedByTheServer() {
        Backend.login(app)
        // The password is set on the server directly and the mode is turned on, so the screen
        // opens in its turn-off form.
        Backend.post("api/teen/password", mapOf("password" to "2468"), token())
        TeenModeManager.setTeenModeEnabled(app, true)
        val teen = open(TeenModeActivity::class.java)
        assertEquals("关闭青少年模式", text(teen, R.id.btn_open_teenmode))
        teen.findViewById<View>(R.id.btn_open_teenmode).performClick()
        val set = open(TeenModeSetPassworkActivity::class.java, teen)
        assertEquals("关闭青少年模式", text(set, R.id.tv_tag_name))
        assertEquals(View.VISIBLE, set.findViewById<View>(R.id.lin_find_password).visibility)  // for a forgotten password

        type(set, "1357")
        // The wrong entry is answered by toast once the server replies; the field clears and the
        // mode stays on.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertEquals("", code(set).text.toString())
        assertTrue(TeenModeManager.isTeenModeEnabled(app))
        type(set, "2468")
        Backend.waitFor { set.isFinishing }
        assertFalse(TeenModeManager.isTeenModeEnabled(app))
        // Turning off posts exactly one ExitEvent.
        assertEquals(1, exits)
        assertTrue(teen.isFinishing)
    }

    @Test
    fun loggedOutThePasswordIsKeptAndCheckedOnThePhone() {
        // Logged out after setUp: two equal entries turn the mode on and keep 5678 on the phone.
        val set = open(TeenModeSetPassworkActivity::class.java)
        type(set, "5678")
        type(set, "5678")
        assertTrue(set.isFinishing)
        assertTrue(TeenModeManager.isTeenModeEnabled(app))
        assertEquals("5678", TeenModeManager.getPassword(app))

        // Opened while the mode is on, the same screen checks entries against the stored 5678.
        val off = open(TeenModeSetPassworkActivity::class.java)
        type(off, "8765")
        assertEquals("密码错误，请重试", ShadowToast.getTextOfLatestToast())
        assertEquals("", code(off).text.toString())
        assertTrue(TeenModeManager.isTeenModeEnabled(app))
        type(off, "5678")
        assertTrue(off.isFinishing)
        assertFalse(TeenModeManager.isTeenModeEnabled(app))
        assertEquals("", TeenModeManager.getPassword(app))
        assertEquals(1, exits)
    }

    @Test
    fun findPasswordShowsHowToResetIt() {
        val set = open(TeenModeSetPassworkActivity::class.java)
        set.findViewById<View>(R.id.tv_find_password).performClick()
        val find = open(TeenModeFindPasswordActivity::class.java, set)
        assertEquals("找回密码", text(find, R.id.tv_title))
        val des = text(find, R.id.tv_des1)
        // The description is the assertion message, so a failure prints it in full.
        assertTrue(des, des.startsWith("若您需要重置时间锁或青少年模式的密码") && des.contains("。\n\n邮件中"))
    }

    // ---- the daily limit on the home screen

    private fun home(): ActivityController<MainActivity> {
        // Both conditions must hold: the update dialog is showing and at least one TeenModeChange
        // has been posted.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { opened += it }
        // the home screen has stored the server's config in the prefs and read the day's use time
        Backend.waitFor { main.get().supportFragmentManager.findFragmentByTag("updateView") != null && changes > 0 }
        idle()
        return main
    }

    /** The time-limit window as "until_from" with the current hour inside ([open]) or outside it. */
    private fun range(open: Boolean): String {
        // HH yields 0 to 23. At hour 10, open gives "11_9" and closed gives "10_9", which starts
        // at the current hour.
        val hour = SimpleDateFormat("HH").format(Date()).toInt()
        return if (open) "${hour + 1}_${hour - 1}" else "${hour}_${hour - 1}"
    }

    private fun limitDialog(main: MainActivity) =
        (main.supportFragmentManager.findFragmentByTag("BindPhoneNumView") as DialogFragment?)

    /** Leaves the home screen and comes back: it reports the minutes and reads the day's total again. */
    private fun leaveAndReturn(main: ActivityController<MainActivity>) {
        // Remembers the count so the wait ends only on a change posted after pause and stop.
        val seen = changes
        main.pause().stop()
        Backend.waitFor { changes > seen }
        main.restart().resume()
    }

    @Test
    fun theDaysMinutesAreCountedReportedAndEndWithTheTimeLimit() {
        Backend.login(app)
        val main = home()
        // A one-minute limit with the current hour inside the window, so only used time can end
        // the day.
        SpUtil.initAndGet(app)!!.put("young_time_limit", 1)
        SpUtil.initAndGet(app)!!.put("young_time_range", range(open = true))
        TeenModeManager.setTeenModeEnabled(app, true)
        leaveAndReturn(main)
        // 30 s of looper time is under the minute, so no dialog shows yet. The further 31 s
        // carries it past the minute.
        idle(30_000)
        assertNull(limitDialog(main.get()))
        idle(31_000)
        val tips = limitDialog(main.get())!!.requireView().findViewById<TextView>(R.id.tv_tips).text.toString()
        assertTrue(tips, tips.startsWith("您当前处于青少年模式"))
        leaveAndReturn(main)  // uploadRecordTime reports the minute used
        // The server now records one minute used for the day.
        assertEquals(1, Backend.get("api/teen/use-time", token())["data"].asJsonObject["time"].asInt)
    }

    @Test
    fun theNightHoursEndTheDayWithMinutesLeft() {
        Backend.login(app)
        val main = home()
        // The current hour is the window's first hour, so the dialog appears within 1.5 s even
        // though minutes are left.
        SpUtil.initAndGet(app)!!.put("young_time_range", range(open = false))
        TeenModeManager.setTeenModeEnabled(app, true)
        leaveAndReturn(main)
        idle(1_500)
        assertTrue(limitDialog(main.get())!!.isAdded)
        assertFalse(limitDialog(main.get())!!.isCancelable) // back doesn't close it
    }
}

/*
 * Checks the settings screen: its rows open their screens, the privacy links load from the server,
 * are cached under menuData and open in the in-app web page, the reminder row follows
 * remind_status and asks for login first, and an unreachable server shows a failure tip while the
 * screen stays open and the user stays logged in. setUp resets Backend, shows the reminder row and
 * empties the link cache. forgetServer clears NetworkManager's static state after each test, and
 * is called mid-test after the server address changes so the next request reads the new one.
 */
package com.cylario.android.settings

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.util.SpUtil
import app.network.NetworkManager
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.AgentWebActivity
import com.cylario.android.activity.DayWarmActivity
import com.cylario.android.activity.FeedBackActivity
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.SettingActivity
import com.cylario.android.activity.teenmode.TeenModeActivity
import com.cylario.android.bean.ResultForPrivacyMenuData
import com.google.gson.Gson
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
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

/** The settings rows and the privacy links (share, push switch and version have tests of their own). */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val sp get() = SpUtil.initAndGet(app)!!

    @Before
    fun setUp() {
        Backend.reset()
        sp.put("remind_status", "1")
        // Empty, so no cached links show unless a test stores some.
        sp.put("menuData", "")
    }

    /** NetworkManager keeps the address and its service for the life of the process. */
    @After
    fun forgetServer() = listOf("instance", "serverConfig").forEach {
        // Sets each static field to null through reflection.
        NetworkManager::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
    }

    /**
     * Runs the tasks due now on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun rowsAndPrivacyLinksOpenTheirScreens() {
        Backend.login(app)
        sp.put("menuData", """{"code":200001,"data":[{"title":"用户协议","url":"${Backend.URL}agreement/1"}]}""")
        // Only created, so the cached link count can be checked before the server answers.
        val controller = Robolectric.buildActivity(SettingActivity::class.java).create()
        val activity = controller.get()
        val links = activity.findViewById<RecyclerView>(R.id.recycler_menu)
        // the cached links show until the server answers
        assertEquals(1, links.adapter!!.itemCount)
        controller.start().resume().visible()
        val rows = activity.findViewById<LinearLayout>(R.id.lin_menu)
        // Clicks a row, runs the posted work and returns the intent the screen started.
        fun open(row: Int) = rows.getChildAt(row).performClick().let { idle(); shadowOf(activity).nextStartedActivity }

        assertEquals(FeedBackActivity::class.java.name, open(0).component!!.className)
        val report = open(1)
        assertEquals(FeedBackActivity::class.java.name, report.component!!.className)
        assertTrue(report.getBooleanExtra("isReport", false))
        assertEquals(TeenModeActivity::class.java.name, open(2).component!!.className)
        // Row 5 is the reminder row; rows 3 and 4 are not opened here, row 4 holding the push
        // switch.
        assertEquals(DayWarmActivity::class.java.name, open(5).component!!.className)

        // the links come from the server, are cached, and each opens in the in-app web page
        Backend.waitFor { links.adapter!!.itemCount == 5 }
        // The cache now holds the server's answer, whose fifth link is the person-list page.
        val cached = Gson().fromJson(sp["menuData", ""] as String, ResultForPrivacyMenuData::class.java)
        assertEquals(Backend.URL + "person-list", cached.data[4].url)
        // The list is measured and laid out by hand so that child 4 exists to be clicked.
        links.measure(0, 0); links.layout(0, 0, 1000, 2000)
        links.getChildAt(4).performClick()
        idle()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(AgentWebActivity::class.java.name, page.component!!.className)
        assertEquals(Backend.URL + "person-list", page.getStringExtra("url"))
    }

    @Test
    fun reminderRowFollowsRemindStatusAndAsksLoginFirst() {
        sp.put("remind_status", "0")
        val hidden = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // With remind_status "0" the reminder row is hidden.
        assertEquals(View.GONE, hidden.findViewById<LinearLayout>(R.id.lin_menu).getChildAt(5).visibility)

        sp.put("remind_status", "1")
        // Logged out, the reminder row leads to LoginActivity instead.
        UserManager.logout(app)
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val activity = controller.get()
        val row = activity.findViewById<LinearLayout>(R.id.lin_menu).getChildAt(5)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        idle()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // back from a successful login the reminder page opens by itself
        Backend.login(app)
        // Pausing and resuming stands for the return from login; the reminder page opens once, and
        // a second return opens nothing.
        controller.pause().resume()
        assertEquals(DayWarmActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        controller.pause().resume()
        assertNull(shadowOf(activity).peekNextStartedActivity())
    }

    @Test
    fun unreachableServerShowsTheFailureTipAndSettingsStaysOpen() {
        Backend.login(app)
        // the manifest's server_url names a loopback port where nothing listens
        val port = ServerSocket(0).use { it.localPort }
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        // Writes a copy of the metadata Bundle with the new server_url back into the package info.
        info.metaData = Bundle(info.metaData).apply { putString("server_url", "http://127.0.0.1:$port/") }
        // Clears NetworkManager so it reads the changed server_url on its next request.
        forgetServer()
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The button opens the "warmView" prompt, whose btn_know confirms the request that is
        // meant to fail.
        activity.findViewById<View>(R.id.login_off).performClick()
        idle()
        val warmView = activity.supportFragmentManager.findFragmentByTag("warmView") as DialogFragment
        warmView.dialog!!.findViewById<View>(R.id.btn_know).performClick()
        // The toast text is polled for because the failing request answers asynchronously.
        Backend.waitFor { ShadowToast.getTextOfLatestToast() == "申请失败" }
        assertFalse(activity.isFinishing)
        assertTrue(UserManager.isLoggedIn(app))
    }
}

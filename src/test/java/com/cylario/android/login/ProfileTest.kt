/*
 * Edits the logged-in user's profile and settings, then checks the screen, the cached user info
 * and the server copy. Each test resets Backend, clears userId and token, and logs in through
 * Backend.login. Rows of lin_menu are addressed by index, and dialogs are found by fragment tag
 * only while they are showing. `enter` opens a row's input dialog, types and presses OK through
 * clickSlowly. changesSent counts profile POSTs in the backend log, so a test compares counts
 * taken before and after to prove what was sent.
 */
package com.cylario.android.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.util.SpUtil
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.clickSlowly
import com.cylario.android.R
import com.cylario.android.activity.SettingActivity
import com.cylario.android.activity.UserInfoActivity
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

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        SpUtil.initAndGet(app)?.put("userId", "")
        UserManager.saveToken(app, "")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null when
     * none does.
     */
    private fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), text) }
        else -> null
    }

    private fun row(activity: Activity, i: Int) = activity.findViewById<LinearLayout>(R.id.lin_menu).getChildAt(i)

    private fun value(activity: Activity, i: Int) = row(activity, i).findViewById<TextView>(R.id.tv_tag_value).text.toString()

    /**
     * Returns null both when no fragment has the tag and when its dialog exists but is not
     * showing, so the "== null" waits also cover dismissal.
     */
    private fun dialog(activity: FragmentActivity, tag: String) =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.takeIf { it.isShowing }

    /** Opens row [i]'s input box, types [text] and presses OK. */
    private fun enter(activity: FragmentActivity, i: Int, text: String) {
        row(activity, i).performClick()
        idle()
        val box = dialog(activity, "InputMsgDialog")!!
        box.findViewById<EditText>(R.id.et_input).setText(text)
        clickSlowly(box.findViewById(R.id.btn_ok))
    }

    /**
     * The log path comes from the backend.log system property, with target/backend.log as the
     * default. The count covers the whole file, so only differences between counts mean anything.
     */
    private fun changesSent() = java.io.File(System.getProperty("backend.log", "target/backend.log"))
        .readLines().count { "POST /api/user/info" in it }

    private fun serverUser() = Backend.get("api/user/info", UserManager.getToken(app))["data"].asJsonObject

    @Test
    fun profileChangesNicknameGenderAndAlipayAccount() {
        Backend.login(app)
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        assertEquals("ID:1001", activity.findViewById<TextView>(R.id.tv_id).text)
        // Row order is nickname, gender, then account, filled from user 1001's server profile.
        assertEquals(listOf("小鱼", "女", "xiaoyu@example.com"), (0..2).map { value(activity, it) })

        enter(activity, 0, "大鱼")
        // The dialog closing after OK marks the save as done; the toast then confirms it.
        Backend.waitFor { dialog(activity, "InputMsgDialog") == null }
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast())
        assertEquals("大鱼", value(activity, 0))

        row(activity, 1).performClick()
        idle()
        // The gender choice is found by its text and clicked; the server later stores 1 for it.
        clickSlowly(find(activity.window.decorView, "男")!!)
        Backend.waitFor { value(activity, 1) == "男" }

        enter(activity, 2, "dayu@example.com")
        Backend.waitFor { value(activity, 2) == "dayu@example.com" }
        val server = serverUser()
        assertEquals("大鱼", server["nickname"].asString)
        assertEquals(1, server["sex"].asInt)
        assertEquals("dayu@example.com", server["ali_account"].asString)
        val stored = UserManager.getUserInfo(app)!!
        // UserManager's cached info must follow the server too, not only the row values.
        assertEquals(listOf("大鱼", 1, "dayu@example.com"), listOf(stored.nickname, stored.sex, stored.ali_account))
    }

    @Test
    fun emptyOrUnchangedInputSendsNothing() {
        Backend.login(app)
        val before = changesSent()
        val activity = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        // A nickname of only whitespace is rejected with a toast and the dialog stays open, so it
        // has to be cancelled.
        enter(activity, 0, "  \n ")
        idle()
        assertEquals("昵称不能为空", ShadowToast.getTextOfLatestToast())
        dialog(activity, "InputMsgDialog")!!.findViewById<View>(R.id.img_cancel).performClick()
        idle()
        // The current account padded with spaces counts as unchanged, so the dialog closes without
        // sending anything.
        enter(activity, 2, " xiaoyu@example.com ")
        idle()
        assertNull(dialog(activity, "InputMsgDialog"))
        // picking the gender already set sends nothing either
        row(activity, 1).performClick()
        idle()
        clickSlowly(find(activity.window.decorView, "女")!!)
        idle()
        enter(activity, 0, "大鱼")
        Backend.waitFor { dialog(activity, "InputMsgDialog") == null }
        // Of all the inputs above, only the final nickname change is sent, which makes exactly one
        // new POST.
        assertEquals(before + 1, changesSent())
    }

    @Test
    fun logoutAndDeactivate() {
        Backend.login(app)
        var activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // Logging out finishes the settings screen and clears both the login and the cached user
        // info.
        activity.findViewById<View>(R.id.tv_exit_login).performClick()
        assertTrue(activity.isFinishing)
        assertFalse(UserManager.isLoggedIn(app))
        assertNull(UserManager.getUserInfo(app))

        Backend.login(app)
        val token = UserManager.getToken(app)
        activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.login_off).visibility)
        // Deactivation needs the confirm in the warmView dialog. Afterwards the old token's info
        // request returns code 401001.
        activity.findViewById<View>(R.id.login_off).performClick()
        idle()
        dialog(activity, "warmView")!!.findViewById<View>(R.id.btn_know).performClick()
        Backend.waitFor { activity.isFinishing }
        assertFalse(UserManager.isLoggedIn(app))
        assertEquals(401001, Backend.get("api/user/info", token)["code"].asInt)
        // the phone now opens a new account
        assertTrue(Backend.login(app).id != 1001)
    }
}

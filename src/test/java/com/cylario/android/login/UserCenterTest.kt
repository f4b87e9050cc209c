/*
 * Checks the user centre screen: counts and the VIP badge from the server, where each row leads
 * when logged in or out, and the day/night switch. setUp resets Backend and clears userId and
 * token. tearDown sets both AppConstants.isLightMode and ThemeManager back to light so the toggle
 * does not leak into later tests. `opens` clicks a view, runs the main looper and takes the next
 * started intent, so each call consumes exactly one start.
 */
package com.cylario.android.login

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.constant.AppConstants
import app.util.SpUtil
import app.util.ThemeManager
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.InComeDetailActivity
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.MyWorkActivity
import com.cylario.android.activity.SettingActivity
import com.cylario.android.activity.UserCenterActivity
import com.cylario.android.activity.UserInfoActivity
import com.cylario.android.msg.MsgActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UserCenterTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
        SpUtil.initAndGet(app)?.put("userId", "")
        UserManager.saveToken(app, "")
    }

    @After
    fun tearDown() {
        AppConstants.isLightMode = true
        ThemeManager.setLightMode(app, true)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Clicks [id] on [activity] and returns the screen it started. */
    private fun opens(activity: FragmentActivity, id: Int): Intent {
        activity.findViewById<android.view.View>(id).performClick()
        idle()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Gives the resource id the VIP image was created from, for comparison with the mipmap ids.
     */
    private fun vipBadge(activity: UserCenterActivity) =
        shadowOf(activity.findViewById<ImageView>(R.id.img_vip).drawable).createdFromResId

    @Test
    fun userCentreShowsTheServersCountsAndOpensEachRow() {
        Backend.login(app)
        val token = UserManager.getToken(app)
        // since the login the server got one more work and a paid VIP order
        Backend.addWork(token)
        // An order is created, then marked paid through a test endpoint using its out_trade_no.
        // This makes the account VIP on the server after the login, while the local profile does
        // not yet know it.
        val order = Backend.post("api/pay/order", mapOf("pay_type" to "2", "product_id" to "1"), token)
        Backend.post("test/orders/" + order["data"].asJsonObject["out_trade_no"].asString + "/paid")

        val controller = Robolectric.buildActivity(UserCenterActivity::class.java).setup()
        val activity = controller.get()
        val works = activity.findViewById<TextView>(R.id.tv_work_num)
        // Right after setup the badge still shows not_vip; it switches to vip only after the pause
        // and resume below.
        assertEquals(R.mipmap.not_vip, vipBadge(activity))
        // The count of 4 includes the work added above, so the number comes from the server rather
        // than the login-time profile.
        Backend.waitFor { works.text.toString() == "4" }
        val server = Backend.get("api/user/info", token)["data"].asJsonObject
        assertEquals(server["bonus"].asString, activity.findViewById<TextView>(R.id.tv_bouns).text.toString())
        assertEquals(server["message_num"].asString, activity.findViewById<TextView>(R.id.tv_msg_num).text.toString())
        controller.pause().resume()
        assertEquals(R.mipmap.vip, vipBadge(activity))
        assertTrue(activity.findViewById<TextView>(R.id.tv_vip).text.endsWith(" 到期"))

        assertEquals(MyWorkActivity::class.java.name, opens(activity, R.id.cons_work).component?.className)
        val income = opens(activity, R.id.cons_income)
        assertEquals(InComeDetailActivity::class.java.name, income.component?.className)
        // The income screen receives the bonus as the "bouns" extra, and it must equal the
        // server's value.
        assertEquals(server["bonus"].asString, income.getStringExtra("bouns"))
        assertEquals(MsgActivity::class.java.name, opens(activity, R.id.cons_msg).component?.className)
        assertEquals(UserInfoActivity::class.java.name, opens(activity, R.id.cons_user).component?.className)
        assertEquals(SettingActivity::class.java.name, opens(activity, R.id.cons_set).component?.className)
        activity.findViewById<android.view.View>(R.id.lin_vip_tag).performClick()
        idle()
        // The VIP tag opens a dialog fragment tagged showBuyDialog instead of starting an
        // activity.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("showBuyDialog"))

        // day/night
        activity.findViewById<android.view.View>(R.id.cons_theme).performClick()
        idle()
        assertFalse(AppConstants.isLightMode)
        assertFalse(ThemeManager.isLightMode(app))
        assertEquals("夜间", activity.findViewById<TextView>(R.id.tv_theme).text)
        activity.findViewById<android.view.View>(R.id.cons_theme).performClick()
        idle()
        assertTrue(ThemeManager.isLightMode(app))
        assertEquals("白天", activity.findViewById<TextView>(R.id.tv_theme).text)
    }

    @Test
    fun loggedOutRowsOpenTheLoginScreen() {
        val activity = Robolectric.buildActivity(UserCenterActivity::class.java).setup().get()
        assertEquals("点击登录", activity.findViewById<TextView>(R.id.tv_name).text.toString())
        // While logged out, each of these rows opens LoginActivity, while settings opens as usual.
        for (row in listOf(R.id.cons_work, R.id.cons_income, R.id.cons_msg, R.id.cons_user, R.id.lin_vip_tag)) {
            assertEquals(LoginActivity::class.java.name, opens(activity, row).component?.className)
        }
        assertEquals(SettingActivity::class.java.name, opens(activity, R.id.cons_set).component?.className)
    }
}

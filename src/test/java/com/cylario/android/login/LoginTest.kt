/*
 * Exercises the login flows against Backend: SMS code login, choosing between accounts that share
 * one phone, third-party sign-in with phone binding, the code cool-down and the privacy checkbox.
 * setUp resets Backend, clears userId, loginType and the token, and registers the test on EventBus
 * so onGetUserInfo counts GetUserInfo events; tearDown unregisters it. The helpers type a phone
 * and wait for the code toast, tick the box and submit a code, or set LoginVm's loginInfoEvent as
 * if a third-party sign-in had just finished. Results are read both from UserManager's local state
 * and from Backend's user info for the saved token.
 */
package com.cylario.android.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.util.SpUtil
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.LoginUserListActivity
import com.cylario.android.activity.PhoneNumLoginActivity
import com.cylario.android.bean.GetUserInfo
import com.cylario.android.bean.UserLoginInfoBean
import com.cylario.android.vm.LoginVm
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Counts the GetUserInfo events posted during a test; each successful login is expected to
     * post exactly one.
     */
    private var userInfoAsked = 0

    @Subscribe
    fun onGetUserInfo(event: GetUserInfo) {
        userInfoAsked++
    }

    @Before
    fun setUp() {
        Backend.reset()
        SpUtil.initAndGet(app)?.put("userId", "")
        SpUtil.initAndGet(app)?.remove("loginType")
        UserManager.saveToken(app, "")
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun shows(activity: Activity, text: String): Boolean {
        // Depth-first search from the window's decor view for a TextView whose text matches
        // exactly. Visibility is not checked, so hidden views also count.
        fun find(v: View): Boolean = (v is TextView && v.text.toString() == text) ||
            (v is ViewGroup && (0 until v.childCount).any { find(v.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    private fun phoneScreen(intent: Intent? = null) =
        Robolectric.buildActivity(PhoneNumLoginActivity::class.java, intent).setup().get()

    /** Types [phone], asks for a code and waits for the stand-in's answer. */
    private fun askCode(activity: Activity, phone: String) {
        activity.findViewById<EditText>(R.id.et_phone_num).setText(phone)
        // The count is taken before the click so the wait ends on any new toast, whatever its
        // text.
        val shown = ShadowToast.shownToastCount()
        activity.findViewById<Button>(R.id.btn_get_sms).performClick()
        Backend.waitFor { ShadowToast.shownToastCount() > shown }
    }

    private fun confirm(activity: Activity, code: String) {
        // The box is always ticked first, so a test of the unticked case has to press btn_confirm
        // itself.
        activity.findViewById<CheckBox>(R.id.private_check).isChecked = true
        activity.findViewById<EditText>(R.id.et_verifi).setText(code)
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
    }

    /** What the share SDK hands LoginVm after a successful third-party sign-in. */
    private fun signedIn(activity: LoginActivity, type: String, account: UserLoginInfoBean) {
        UserManager.saveLoginType(activity, type)
        // ViewModelProvider(activity) returns the activity-scoped LoginVm, so setting
        // loginInfoEvent on the main thread reaches the same observer the share SDK result would.
        ViewModelProvider(activity)[LoginVm::class.java].loginInfoEvent.value = account
    }

    private fun qqAccount() = UserLoginInfoBean().apply {
        // The unionid is fixed so a second sign-in matches the account the first one created.
        unionid = "QQ-STANDIN-0001"; screen_name = "QQ小熊"; profile_image_url = ""
    }

    @Test
    fun smsLogin() {
        val phone = "13800000001"
        val activity = phoneScreen()
        askCode(activity, phone)
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        // The code "0" must be rejected with the error text while the screen stays open. Then the
        // real code from Backend.smsCode logs in as 1001 and finishes the screen.
        confirm(activity, "0")
        Backend.waitFor { shows(activity, "验证码错误或已过期") }
        confirm(activity, Backend.smsCode(phone))
        Backend.waitFor { activity.isFinishing }
        assertEquals("1001", UserManager.getUserId(activity))
        assertEquals("小鱼", UserManager.getUserInfo(activity)?.nickname)
        // Checks that the saved token is accepted by the server and belongs to user 1001.
        assertEquals(1001, Backend.get("api/user/info", UserManager.getToken(app))["data"].asJsonObject["id"].asInt)
        assertEquals(1, userInfoAsked)
    }

    @Test
    fun phoneWithSeveralAccountsPicksOne() {
        val phone = "13800000002"
        val activity = phoneScreen()
        askCode(activity, phone)
        // For this phone, a correct code starts LoginUserListActivity for a result instead of
        // logging in, and the userId stays empty until an account is picked.
        confirm(activity, Backend.smsCode(phone))
        Backend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(LoginUserListActivity::class.java.name, pick.intent.component?.className)
        assertEquals("", UserManager.getUserId(activity))

        // The list screen is built from the very intent the phone screen sent, so it sees the same
        // extras.
        val list = Robolectric.buildActivity(LoginUserListActivity::class.java, pick.intent).setup().get()
        idle()
        val rows = list.findViewById<RecyclerView>(R.id.recycler)
        assertEquals(2, rows.childCount)
        assertTrue(shows(list, "阿木"))
        // Picking the second of the two rows logs in as 1003 and finishes the list with RESULT_OK.
        rows.getChildAt(1).performClick()
        Backend.waitFor { list.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(list).resultCode)
        assertEquals("1003", UserManager.getUserId(app))
        assertEquals(1003, Backend.get("api/user/info", UserManager.getToken(app))["data"].asJsonObject["id"].asInt)
        assertEquals(1, userInfoAsked)

        // Delivering that result back to the phone screen makes it finish as well.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun thirdPartyLoginNeedsThePrivacyBoxAndAsksTheShareSdk() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // With the box unticked, a sign-in row only starts the shake animation on the privacy row;
        // no toast appears and no sign-in is attempted.
        activity.findViewById<View>(R.id.lin_wechat_login).performClick()
        assertNotNull(activity.findViewById<View>(R.id.cons_private).animation)
        assertEquals(0, ShadowToast.shownToastCount())

        activity.findViewById<CheckBox>(R.id.private_check).isChecked = true
        for ((row, type) in listOf(R.id.lin_wechat_login to "wechat", R.id.lin_qq_login to "qq")) {
            val shown = ShadowToast.shownToastCount()
            activity.findViewById<View>(row).performClick()
            // The login type is stored on the click itself, before any answer arrives.
            assertEquals(type, UserManager.getLoginType(activity))
            // the share stand-in has no platform app: its answer is a failure
            Backend.waitFor { ShadowToast.shownToastCount() > shown }
            assertEquals("登陆失败", ShadowToast.getTextOfLatestToast())
        }
        assertFalse(activity.isFinishing)
        assertFalse(UserManager.isLoggedIn(activity))
    }

    @Test
    fun thirdPartyAccountWithoutPhoneBindsOne() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        signedIn(login, "qq", qqAccount())
        // An account without a phone makes LoginActivity start the phone screen with bind_phone
        // set, and nobody is logged in yet.
        Backend.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val next = shadowOf(login).nextStartedActivity
        assertTrue(next.getBooleanExtra("bind_phone", false))
        assertFalse(UserManager.isLoggedIn(app))

        // Given that intent, the phone screen acts as the binding screen, with its own title.
        val bind = phoneScreen(next)
        assertEquals("绑定手机号", bind.findViewById<TextView>(R.id.tv_title).text)
        askCode(bind, "13800000009")
        confirm(bind, Backend.smsCode("13800000009"))
        Backend.waitFor { bind.isFinishing }
        // Completing the binding finishes the login screen beneath it too; the account gets id
        // 1005 and the bound phone.
        assertTrue(login.isFinishing)
        assertEquals("1005", UserManager.getUserId(app))
        assertEquals("13800000009", Backend.get("api/user/info", UserManager.getToken(app))["data"].asJsonObject["phone"].asString)
        assertEquals(1, userInfoAsked)

        // with its phone bound, the next QQ login is complete at once
        SpUtil.initAndGet(app)?.put("userId", "")
        // The same unionid now logs straight in: the screen finishes and starts nothing.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        signedIn(again, "qq", qqAccount())
        Backend.waitFor { again.isFinishing }
        assertNull(shadowOf(again).nextStartedActivity)
        assertEquals("1005", UserManager.getUserId(app))
    }

    @Test
    fun weChatBranchAndLeavingTheBindScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // This branch passes an accessToken along with the unionid; the server names the new
        // account with its default nickname.
        signedIn(login, "wechat", UserLoginInfoBean().apply { accessToken = "wx-access"; unionid = "WX-UNION-1" })
        Backend.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        // A token is already saved before binding and the server answers for it, which is why
        // backing out must give it up.
        val token = UserManager.getToken(app)
        assertEquals("微信用户", Backend.get("api/user/info", token)["data"].asJsonObject["nickname"].asString)

        // backing out of the binding gives the third-party token up again
        val bind = phoneScreen(shadowOf(login).nextStartedActivity)
        bind.findViewById<View>(R.id.img_back).performClick()
        assertEquals("", UserManager.getToken(app))
        assertFalse(UserManager.isLoggedIn(app))
    }

    @Test
    fun codeCoolDownAndInputChecks() {
        val activity = phoneScreen()
        val button = activity.findViewById<Button>(R.id.btn_get_sms)
        // With no phone typed, the button only shows a toast and stays clickable, so no cool-down
        // starts.
        button.performClick()
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isClickable)

        askCode(activity, "13800000001")
        assertFalse(button.isClickable)
        // The cool-down counts down from 60 s in step with looper time: 30 s later the label reads
        // 30 s, and after 61 s in all the button is clickable again with its first label.
        assertEquals("60s 后重试", button.text)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("30s 后重试", button.text)
        assertFalse(button.isClickable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(button.isClickable)
        assertEquals("获取验证码", button.text)

        // the privacy box unticked: the row shakes and nobody is logged in
        activity.findViewById<EditText>(R.id.et_verifi).setText(Backend.smsCode("13800000001"))
        activity.findViewById<Button>(R.id.btn_confirm).performClick()
        // A non-null animation shows the shake was started instead of a login attempt.
        assertNotNull(activity.findViewById<View>(R.id.cons_private).animation)
        idle()
        assertFalse(UserManager.isLoggedIn(app))
    }

    @Test
    fun failedPickIsReported() {
        val activity = phoneScreen()
        askCode(activity, "13800000002")
        confirm(activity, Backend.smsCode("13800000002"))
        Backend.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        // Resetting Backend between receiving the list intent and picking makes the pick's login
        // call fail.
        Backend.reset() // the choice code is no longer valid
        val list = Robolectric.buildActivity(LoginUserListActivity::class.java, pick).setup().get()
        idle()
        list.findViewById<RecyclerView>(R.id.recycler).getChildAt(0).performClick()
        // The failure is shown and the list stays open. Closing it returns RESULT_CANCELED, and
        // the phone screen then shows the same failure and stays open as well.
        Backend.waitFor { shows(list, "登录失败") }
        assertFalse(list.isFinishing)
        list.findViewById<View>(R.id.lin_close2).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).resultCode)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null)
        idle()
        assertTrue(shows(activity, "登录失败"))
        assertFalse(activity.isFinishing)
        assertFalse(UserManager.isLoggedIn(app))
    }
}

/*
 * Covers push: a new token reaching the server, the settings switch turning the brand's push
 * client off and on, the way back from blocked notifications, how notification clicks travel
 * through OpenClickActivity to MainActivity and on to the web page, and the push services and
 * receiver the manifest declares. ShadowBuild.setBrand chooses which brand's client and click
 * format the app uses. setUp resets Backend and sets remind_status to "1" so the reminder row
 * starts visible. The clients' on state is read by reflection from their private pushOn fields.
 */
package com.cylario.android.settings

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.util.SpUtil
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.AgentWebActivity
import com.cylario.android.activity.MainActivity
import com.cylario.android.activity.SettingActivity
import com.cylario.android.push.OpenClickActivity
import com.cylario.android.push.huawei.DemoHmsMessageService
import com.cylario.android.push.oppo.MyCompatibleDataMessageCallbackService
import com.cylario.android.push.oppo.MyDataMessageCallbackService
import com.cylario.android.clickSlowly
import com.cylario.android.tap
import com.huawei.hms.push.HmsMessaging
import com.suke.widget.SwitchButton
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushMessage
import java.net.URL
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
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val sp get() = SpUtil.initAndGet(app)!!

    @Before
    fun setUp() {
        Backend.reset()
        // With "1" the reminder row under the push switch is shown, so a test can see it hidden
        // and shown again.
        sp.put("remind_status", "1")
    }

    /**
     * Moves the main looper clock on by one second.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Whether the push stand-ins are switched on (they keep it to themselves). */
    private fun hmsOn() = HmsMessaging::class.java.getDeclaredField("pushOn").apply { isAccessible = true }
        .getBoolean(HmsMessaging.getInstance(app))

    /**
     * This pushOn field is read with a null receiver, as a static field, unlike the instance field
     * read for HmsMessaging.
     */
    private fun miOn() = MiPushClient::class.java.getDeclaredField("pushOn").apply { isAccessible = true }.getBoolean(null)

    /**
     * Child 4 of the menu holds the push switch; child 5 is the reminder row.
     */
    private fun SettingActivity.pushSwitch() =
        findViewById<LinearLayout>(R.id.lin_menu).getChildAt(4).findViewById<SwitchButton>(R.id.switch_button)

    @Test
    fun newPushTokenIsSentByTheHomeScreen() {
        Backend.login(app)
        // The home screen is opened as a logged-in user so the new token can be sent for that
        // user.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The messaging service is only created, and the token callback is called on it directly.
        Robolectric.buildService(DemoHmsMessageService::class.java).create().get().onNewToken("hms-token-42", null)
        // the server lists the device token it holds for the user on this page
        Backend.waitFor { "hms-token-42" in URL(Backend.URL + "person-list?code=" + UserManager.getToken(app)).readText() }
    }

    @Test
    fun switchTurnsTheBrandsPushOffAndOn() {
        // With this brand the switch drives HmsMessaging.
        ShadowBuild.setBrand("HUAWEI")
        // A stored true makes the switch start checked.
        sp.put("pushStatus", true)
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        val switch = activity.pushSwitch()
        val reminderRow = activity.findViewById<LinearLayout>(R.id.lin_menu).getChildAt(5)
        assertTrue(switch.isChecked)
        tap(switch)
        assertFalse(hmsOn())
        assertEquals(false, sp["pushStatus", true])
        assertEquals(true, sp["u_close_push", false])
        // Turning push off also hides the reminder row, and turning it on shows it again.
        assertEquals(View.GONE, reminderRow.visibility)
        tap(switch)
        assertTrue(hmsOn())
        assertEquals(true, sp["pushStatus", false])
        assertEquals(View.VISIBLE, reminderRow.visibility)
    }

    @Test
    fun turningOnWithNotificationsBlockedSendsToTheSystemSettings() {
        // With this brand the switch drives MiPushClient.
        ShadowBuild.setBrand("Xiaomi")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        notifications.setNotificationsEnabled(false)
        sp.put("pushStatus", false)
        val controller = Robolectric.buildActivity(SettingActivity::class.java).setup()
        val activity = controller.get()
        val switch = activity.pushSwitch()
        // Each round taps the switch, confirms the prompt found by the tag "BindPhoneNumView" and
        // checks that the system notification settings were asked for.
        fun confirmPrompt() {
            tap(switch)
            val prompt = activity.supportFragmentManager.findFragmentByTag("BindPhoneNumView") as DialogFragment
            clickSlowly(prompt.dialog!!.findViewById(R.id.btn_know))
            assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        }
        // back from the settings still blocked: the switch goes off again
        confirmPrompt()
        // Pausing and resuming stands for the return from the system settings; the screen checks
        // notifications again then.
        controller.pause().resume()
        idle()
        assertFalse(switch.isChecked)
        assertFalse(miOn())
        // back with notifications allowed: push is on
        confirmPrompt()
        // Notifications are allowed before the return, so the resume keeps the switch on.
        notifications.setNotificationsEnabled(true)
        controller.pause().resume()
        idle()
        assertTrue(switch.isChecked)
        assertTrue(miOn())
        assertEquals(true, sp["pushStatus", false])
    }

    @Test
    fun notificationClickOpensTheWebPageFromHome() {
        ShadowBuild.setBrand("HUAWEI")
        val page = Backend.URL + "agreement/1"
        val click = Intent(app, OpenClickActivity::class.java)
            .putExtra("type", "3").putExtra("info_id", "7").putExtra("web_uri", page)
        // The landing screen starts the home screen with type, extra and "push" as from, then
        // finishes.
        val landing = Robolectric.buildActivity(OpenClickActivity::class.java, click).setup().get()
        val home = shadowOf(landing).nextStartedActivity
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals(listOf("3", page, "push"), listOf("type", "extra", "from").map { home.getStringExtra(it) })
        assertTrue(landing.isFinishing)
        // Built from that intent, the home screen opens the in-app web page at the given URL.
        val main = Robolectric.buildActivity(MainActivity::class.java, home).setup().get()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(AgentWebActivity::class.java.name, web.component!!.className)
        assertEquals(page, web.getStringExtra("url"))
    }

    @Test
    fun eachBrandReadsItsOwnClickData() {
        // Sets the brand before building OpenClickActivity so it reads the extras in that brand's
        // form, and returns the intent it started.
        fun click(brand: String, extras: Intent.() -> Unit): Intent {
            ShadowBuild.setBrand(brand)
            val intent = Intent(app, OpenClickActivity::class.java).apply(extras)
            return shadowOf(Robolectric.buildActivity(OpenClickActivity::class.java, intent).setup().get()).nextStartedActivity
        }
        // OPPO hands over numbers; type 2 forwards the info id
        assertEquals("7", click("OPPO") { putExtra("type", 2); putExtra("info_id", 7) }.getStringExtra("extra"))
        // Xiaomi wraps the data in its message
        val message = MiPushMessage().apply { extra["type"] = "3"; extra["web_uri"] = "https://example.org/a" }
        // The click data comes inside a MiPushMessage under "key_message", and for type "3" the
        // web_uri is forwarded.
        assertEquals("https://example.org/a", click("Xiaomi") { putExtra("key_message", message) }.getStringExtra("extra"))
        // any other type forwards nothing
        assertEquals("", click("vivo") { putExtra("type", "1"); putExtra("info_id", "7") }.getStringExtra("extra"))
    }

    @Test
    fun pushReceiverAndServicesAreDeclaredAndCalledBack() {
        val pm = app.packageManager
        // Exactly one service in the package must answer the action; single fails on none or
        // several.
        fun service(action: String) = pm.queryIntentServices(Intent(action).setPackage(app.packageName), 0).single().serviceInfo.name
        assertEquals(MyDataMessageCallbackService::class.java.name, service("com.heytap.msp.push.RECEIVE_MCS_MESSAGE"))
        assertEquals(MyCompatibleDataMessageCallbackService::class.java.name, service("com.coloros.mcs.action.RECEIVE_MCS_MESSAGE"))
        assertEquals(DemoHmsMessageService::class.java.name, service("com.huawei.push.action.MESSAGING_EVENT"))
        // The receiver class is taken from the manifest, built by reflection and its callbacks
        // called directly; what it did shows in the log under the tag "VivoHelper".
        val vivo = pm.queryBroadcastReceivers(Intent("com.vivo.pushclient.action.RECEIVE").setPackage(app.packageName), 0)
            .single().activityInfo.name
        (Class.forName(vivo).getDeclaredConstructor().newInstance() as OpenClientPushMessageReceiver).run {
            onReceiveRegId(app, "vivo-reg-1")
            onNotificationMessageClicked(app, UPSNotificationMessage())
        }
        val logged = ShadowLog.getLogsForTag("VivoHelper").map { it.msg }
        assertTrue(logged.any { "vivo-reg-1" in it } && logged.any { "onNotificationMessageClicked" in it })
    }
}

/*
 * Opens AgentWebActivity on a Backend page while logged in. It checks that the loaded URL carries
 * the token as code, the platform, a numeric timestamp and a SignUtils signature. It then
 * simulates page loads on Robolectric's WebView shadow and checks that the title bar follows them.
 * Finally it checks that the close control steps back one page before finishing the activity.
 */
package com.cylario.android.settings

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.common.SignUtils
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.AgentWebActivity
import java.net.URL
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

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.reset()
    }

    /**
     * Unlike idleFor, this runs only what is already due, without moving the looper clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun opensSignedPageTitleFollowsAndBackWalksHistory() {
        Backend.login(app)
        val token = UserManager.getToken(app)
        val intent = Intent(app, AgentWebActivity::class.java).putExtra("url", Backend.URL + "person-list")
        val activity = Robolectric.buildActivity(AgentWebActivity::class.java, intent).setup().get()
        val web = activity.agentWeb!!.webCreator.webView
        val loaded = shadowOf(web).lastLoadedUrl
        val url = Uri.parse(loaded)
        val timestamp = url.getQueryParameter("timestamp")!!
        assertEquals(token, url.getQueryParameter("code"))
        assertEquals("android", url.getQueryParameter("plat"))
        assertTrue(timestamp.all { it.isDigit() })
        // The signature is over token and timestamp joined as one string: token abc with timestamp
        // 42 signs "abc42".
        assertEquals(SignUtils.sign(token + timestamp), url.getQueryParameter("sign"))
        // the server knows the user by that token
        assertTrue("13800000001" in URL(loaded).readText())

        // Robolectric's WebView keeps no history of its own and names each page by its url
        val title = activity.findViewById<TextView>(R.id.tv_title)
        // Each page needs both calls: the history entry gives back somewhere to go, and
        // onReceivedTitle sets the title bar.
        fun show(page: String) {
            shadowOf(web).pushEntryToHistory(page)
            shadowOf(web).webChromeClient.onReceivedTitle(web, page)
            idle()
        }
        show(loaded)
        assertEquals(loaded, title.text.toString())
        show(Backend.URL + "agreement/1")
        assertEquals(Backend.URL + "agreement/1", title.text.toString())
        val back = activity.findViewById<View>(R.id.lin_close)
        // The first click returns to the signed page; the second, with nothing left behind it,
        // finishes the activity.
        back.performClick()
        assertEquals(loaded, title.text.toString())
        assertFalse(activity.isFinishing)
        back.performClick()
        assertTrue(activity.isFinishing)
    }
}

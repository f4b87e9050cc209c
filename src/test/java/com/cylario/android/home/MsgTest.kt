/*
 * Drives the messages screen under Robolectric against Backend and checks the tab titles with
 * their unread counts, paging, and marking messages read one by one or all at once. Each test
 * resets Backend, overwrites the stored userId, logs in and builds MsgActivity; tearDown destroys
 * whatever activity was kept. The helpers find a tab's MsgFragment by its type, its RecyclerView,
 * the tab titles and the number of visible unread dots. `until` hands Backend.waitFor a check that
 * first runs the main looper for 100 ms, so server answers can reach the views before the
 * condition is read.
 */
package com.cylario.android.home

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.util.SpUtil
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.msg.MsgActivity
import com.cylario.android.msg.fragment.MsgFragment
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Issue 7: the messages screen — personal messages and notices. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MsgTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Kept so tearDown can destroy the activity a test built; it stays null if a test fails before
     * building one.
     */
    private var controller: ActivityController<MsgActivity>? = null

    @Before
    fun setUp() {
        Backend.reset()
        SpUtil.initAndGet(app)!!.put("userId", "")
    }

    @After
    fun tearDown() {
        controller?.destroy()
    }

    /**
     * Each check advances the main looper's clock by 100 ms before reading the condition, so
     * posted work and delayed callbacks get to run between checks.
     */
    private fun until(done: () -> Boolean) = Backend.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done()
    }

    /**
     * Fragments map to tabs by type = index + 1, so index 0 finds the type 1 page. first throws if
     * that page has no fragment yet, and requireView throws if its view is not created.
     */
    private fun page(a: MsgActivity, i: Int) = a.supportFragmentManager.fragments.filterIsInstance<MsgFragment>().first { it.type == i + 1 }.requireView()
    private fun list(a: MsgActivity, i: Int) = page(a, i).findViewById<RecyclerView>(R.id.recycler)
    private fun titles(a: MsgActivity) = a.findViewById<TabLayout>(R.id.slidTablayout).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }
    /**
     * Counts only the rows currently attached as RecyclerView children, not every adapter item, so
     * it reflects what is laid out on screen.
     */
    private fun unread(a: MsgActivity, i: Int) = list(a, i).let { r -> (0 until r.childCount).count { r.getChildAt(it).findViewById<View>(R.id.not_read_point).visibility == View.VISIBLE } }

    @Test
    fun listsPageByPageMarksReadOneOrAllAndTheCountsFollow() {
        Backend.login(app, "13800000003")  // eleven unread messages and the two notices
        controller = Robolectric.buildActivity(MsgActivity::class.java).setup()
        val a = controller!!.get()
        // The first page of messages holds 10 items even though 11 are unread, so the eleventh can
        // arrive only through load more.
        until { titles(a) == listOf("消息(11)", "通知(2)") && list(a, 0).adapter!!.itemCount == 10 }
        // autoLoadMore requests the next page; the count reaching 11 shows that its single item is
        // appended to the first ten rather than replacing them.
        page(a, 0).findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        until { list(a, 0).adapter!!.itemCount == 11 }
        assertEquals("第11期睡前故事已上线，快来收听吧。", list(a, 0).getChildAt(0).findViewById<TextView>(R.id.tv_content).text.toString())

        // Clicking one row's background marks that message read: the messages count drops from 11
        // to 10 while the notices keep 2.
        list(a, 0).getChildAt(0).findViewById<View>(R.id.cons_bg).performClick()
        until { titles(a) == listOf("消息(10)", "通知(2)") }

        // Turning to the second tab loads the two notices, and both must show their unread dot.
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        until { list(a, 1).adapter!!.itemCount == 2 && unread(a, 1) == 2 }

        // tv_read marks everything read: both titles lose their bracketed counts, and the first
        // tab's visible rows also lose their dots once it is shown again.
        a.findViewById<View>(R.id.tv_read).performClick()
        until { titles(a) == listOf("消息", "通知") && unread(a, 1) == 0 }
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        until { unread(a, 0) == 0 }
    }

    @Test
    fun tabsRestoredAfterTheProcessEndedKeepTheirMessageType() {
        Backend.login(app, "13800000003")
        val state = Bundle()  // the pages are retained through a configuration change, not through this
        // The first activity is built and torn down only to fill state through saveInstanceState.
        // The second is created from that Bundle, as after the process ended, and its second tab
        // must still list the two notices.
        Robolectric.buildActivity(MsgActivity::class.java).setup().pause().saveInstanceState(state).stop().destroy()
        controller = Robolectric.buildActivity(MsgActivity::class.java).setup(state)
        val a = controller!!.get()
        a.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        until { list(a, 1).adapter!!.itemCount == 2 }
    }
}

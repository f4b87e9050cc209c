/*
 * Checks the My works screen against the loopback backend: each test resets the seed data,
 * registers a Played recorder on the default EventBus and opens MyWorkActivity for a logged-in
 * phone, then reads rows from the adapter, views from laid-out rows, toasts and the posted events.
 * tearDown destroys the activity and unregisters the recorder.
 */
package com.cylario.android.collect

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.util.UserManager
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.MyWorkActivity
import com.cylario.android.activity.PayCollectActivity
import com.cylario.android.adapter.MyWorkAdapter
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.PauseMain
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** What the screens hand to the music service through the EventBus (the home screen relays it). */
class Played {
    val events = ArrayList<String>()
    /**
     * A play request reads as action, tag and url, for example "0 other <url>" to play and "1
     * other null" to pause.
     */
    @Subscribe fun on(e: MusicActionBean) { events += "${e.action} ${e.tag} ${e.musicUrl}" }
    @Subscribe fun on(e: PauseMain) { events += "PauseMain" }
}

/** Issue 16: My works. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class MyWorkTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * EventBus.getDefault() is shared by the whole process, so the recorder is registered per test
     * and unregistered in tearDown.
     */
    private val played = Played()
    private var controller: ActivityController<MyWorkActivity>? = null

    @Before
    fun setUp() {
        Backend.reset()
        EventBus.getDefault().register(played)
    }

    @After
    fun tearDown() {
        controller?.destroy()
        EventBus.getDefault().unregister(played)
    }

    private fun until(done: () -> Boolean) = Backend.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done()
    }

    private fun open(phone: String = "13800000001"): MyWorkActivity {
        Backend.login(app, phone)
        controller = Robolectric.buildActivity(MyWorkActivity::class.java).setup()
        val activity = controller!!.get()
        // Done only once the refresh layout is no longer opening and either rows arrived or the
        // empty view shows, so each test starts on a settled page.
        until { !refresh(activity).state.isOpening && (adapter(activity).itemCount > 0 || emptyShown(activity)) }
        return activity
    }

    private fun refresh(a: MyWorkActivity) = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /** Pulls the list down ([more] = false) or up, once the last pull has settled. */
    private fun pull(a: MyWorkActivity, more: Boolean) {
        until { refresh(a).state == RefreshState.None }
        if (more) refresh(a).autoLoadMore() else refresh(a).autoRefresh()
    }
    private fun recycler(a: MyWorkActivity) = a.findViewById<RecyclerView>(R.id.recyclerView)
    private fun adapter(a: MyWorkActivity) = recycler(a).adapter as MyWorkAdapter
    private fun emptyShown(a: MyWorkActivity) = a.findViewById<View>(R.id.nodata_warm).visibility == View.VISIBLE
    /**
     * Only laid-out positions have a view holder; for any other the !! throws.
     */
    private fun row(a: MyWorkActivity, i: Int) = recycler(a).findViewHolderForAdapterPosition(i)!!.itemView

    /** The list as shown: date rows as "[date]", work rows as "title time status". */
    private fun rows(a: MyWorkActivity) = adapter(a).items.map {
        // Type 1 items are date rows, so the seed list reads "[2024年03月04日]" before "睡前故事朗读 20:30
        // 审核结果" style rows.
        if (it.type == 1) "[${it.created_at}]" else "${it.title} ${it.created_at} ${it.status_text}"
    }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    private fun playing(v: View) = v.findViewById<View>(R.id.loading_indicator).visibility == View.VISIBLE

    @Test
    fun listsWorksPageByPageUnderDateRows() {
        Backend.login(app)
        // Eleven 75-second works for topic 12 are added first; 75 s shows as 01:15.
        repeat(11) { Backend.addWork(UserManager.getToken(app), 12, 75) }
        val a = open()
        val today = SimpleDateFormat("yyyy年MM月dd日").format(Date())
        // Today's works carry the server's creation time, so it is read from the first work row
        // rather than fixed.
        val now = rows(a)[1].split(" ")[1]
        val mine = "家乡的声音 $now 审核中"
        // Page 1 holds ten works under one date row: 11 items.
        assertEquals(listOf("[$today]") + List(10) { mine }, rows(a))
        assertEquals("01:15", text(row(a, 1), R.id.tv_time))

        pull(a, true)
        until { adapter(a).itemCount > 11 }
        // the eleventh work of today stays under the date row of page 1
        val older = listOf("[2024年03月11日]", "家乡的声音 19:45 审核中", "[2024年03月05日]", "童谣新唱 21:00 未通过",
            "[2024年03月04日]", "睡前故事朗读 20:30 已通过")
        assertEquals(listOf("[$today]") + List(11) { mine } + older, rows(a))

        pull(a, true)
        until { ShadowToast.getTextOfLatestToast() == "已加载全部数据" }
        // 18 = 1 date row + 11 of today's works + 3 date rows + 3 seed works.
        assertEquals(18, adapter(a).itemCount)

        pull(a, false)
        // A pull down reloads page 1 alone, back to 11 items.
        until { adapter(a).itemCount == 11 }
        assertEquals(listOf("[$today]") + List(10) { mine }, rows(a))
    }

    @Test
    fun tapPlaysOrPausesAWork() {
        val a = open()
        val url = adapter(a).items[1].url
        row(a, 1).performClick()
        until { playing(row(a, 1)) }
        // The first tap posts PauseMain before the play request for the row's url.
        assertEquals(listOf("PauseMain", "0 other $url"), played.events)

        row(a, 1).performClick()
        until { !playing(row(a, 1)) }
        assertEquals("1 other null", played.events.last())

        // another work takes over; the player's end resets its row
        row(a, 1).performClick()
        row(a, 3).performClick()
        // Tapping row 3 while row 1 plays moves the indicator: row 3 on, row 1 off.
        until { playing(row(a, 3)) && !playing(row(a, 1)) }
        assertEquals("0 other ${adapter(a).items[3].url}", played.events.last())
        // MusicEnd carries the same "other" tag as the play requests, which is what clears the
        // playing row.
        EventBus.getDefault().post(MusicEnd("other"))
        until { !playing(row(a, 3)) }
    }

    @Test
    fun longPressAsksThenDeletesTheWork() {
        val a = open()
        // a passed work can't be deleted
        row(a, 5).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("已通过语音不能删除", ShadowToast.getTextOfLatestToast())
        // No confirm dialog is added under the warmView tag for a passed work.
        assertNull(a.supportFragmentManager.findFragmentByTag("warmView"))

        row(a, 1).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (a.supportFragmentManager.findFragmentByTag("warmView") as DialogFragment).requireView()
        assertEquals("确认删除该条语音么？", text(dialog, R.id.tv_tips))
        dialog.findViewById<View>(R.id.btn_know).performClick()
        // the work goes, with its date row that would stay empty
        until { adapter(a).itemCount == 4 }
        assertEquals(listOf("[2024年03月05日]", "童谣新唱 21:00 未通过", "[2024年03月04日]", "睡前故事朗读 20:30 已通过"), rows(a))
        val works = Backend.get("api/works?page=1", UserManager.getToken(app)).getAsJsonObject("data").getAsJsonArray("items")
        // The backend keeps ids 3002 and 3001, so the delete reached it.
        assertEquals(listOf(3002, 3001), works.map { it.asJsonObject["id"].asInt })

        // the rows after it still act on their own work
        row(a, 3).performClick()
        until { played.events.isNotEmpty() }
        assertEquals("0 other ${works[1].asJsonObject["url"].asString}", played.events.last())
    }

    @Test
    fun noWorksShowsEmptyStateThatOpensVoiceCollection() {
        // Account 13800000003 has no works in the seed data.
        val a = open("13800000003")
        assertTrue(emptyShown(a))
        a.findViewById<View>(R.id.btn_extra).performClick()
        assertEquals(PayCollectActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // The empty state's button starts PayCollectActivity and finishes this screen.
        assertTrue(a.isFinishing)
    }
}

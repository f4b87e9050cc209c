/*
 * Checks the income-detail screen against the loopback backend: setUp resets the seed data, open
 * logs a phone in, starts InComeDetailActivity and waits for rows or a toast, and the tests then
 * read totals, rows and toasts while pulling the list through its SmartRefreshLayout.
 */
package com.cylario.android.collect

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.Backend
import com.cylario.android.R
import com.cylario.android.activity.InComeDetailActivity
import com.cylario.android.adapter.IncomeDetailAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 16: income (bonus) details. */
@RunWith(RobolectricTestRunner::class)
class IncomeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Seed data is restored before each test, so accounts and works added by other tests leave
        // the totals checked here unchanged.
        Backend.reset()
    }

    /**
     * Each poll also moves the main looper's clock on by 100 ms, so delayed posts such as the
     * refresh layout's animations run; Backend.waitFor gives up after 10 s.
     */
    private fun until(done: () -> Boolean) = Backend.waitFor {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done()
    }

    private fun open(phone: String): InComeDetailActivity {
        Backend.login(app, phone)
        val intent = Intent(app, InComeDetailActivity::class.java).putExtra("bouns", "0")
        val a = Robolectric.buildActivity(InComeDetailActivity::class.java, intent).setup().get()
        // Either outcome ends the wait: a toast for an account without items, as noBonusSaysSo
        // expects, or at least one row.
        until { ShadowToast.shownToastCount() > 0 || adapter(a).itemCount > 0 }
        return a
    }

    private fun adapter(a: InComeDetailActivity) = a.findViewById<RecyclerView>(R.id.recyclerView).adapter as IncomeDetailAdapter
    private fun refresh(a: InComeDetailActivity) = a.findViewById<SmartRefreshLayout>(R.id.refreshLayout)

    /** Pulls the list down ([more] = false) or up, once the last pull has settled. */
    private fun pull(a: InComeDetailActivity, more: Boolean) {
        until { refresh(a).state == RefreshState.None }
        if (more) refresh(a).autoLoadMore() else refresh(a).autoRefresh()
    }
    private fun text(a: InComeDetailActivity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** The rows as shown: amount and payment time. */
    private fun rows(a: InComeDetailActivity): List<String> {
        val recycler = a.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until adapter(a).itemCount).map {
            // findViewHolderForAdapterPosition is null for a row not laid out, so the !! throws
            // once the list outgrows the screen.
            val row = recycler.findViewHolderForAdapterPosition(it)!!.itemView
            row.findViewById<TextView>(R.id.tv_add_money).text.toString() + "|" + row.findViewById<TextView>(R.id.tv_time).text
        }
    }

    @Test
    fun showsBonusTotalsAndItemsPageByPage() {
        val a = open("13800000001")
        assertEquals("未支付奖金合计：￥3.00", text(a, R.id.tv_not_pay_total))
        assertEquals("8.00", text(a, R.id.tv_money_total))
        // 8.00 is the two rows added up, 3.00 + 5.00; the first row has an empty time, so its text
        // ends at the bar.
        val items = listOf("+3.00|", "+5.00|2024-03-07 09:00:00")
        assertEquals(items, rows(a))

        // page 2 is empty: all loaded, the list stays
        pull(a, true)
        until { ShadowToast.getTextOfLatestToast() == "已加载全部数据" }
        assertEquals(items, rows(a))

        // a pull starts again at page 1 and replaces the list
        var reloaded = false
        // onChanged fires for a whole-list change; the rows read the same before and after, so
        // only this flag shows the reload came back.
        adapter(a).registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { reloaded = true }
        })
        val toasts = ShadowToast.shownToastCount()
        pull(a, false)
        until { reloaded }
        assertEquals(items, rows(a))
        // An unchanged toast count shows that a reload finding items posts no toast.
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun noBonusSaysSo() {
        val a = open("13800000003")
        assertEquals("暂无奖金明细", ShadowToast.getTextOfLatestToast())
        assertEquals("未支付奖金合计：￥0.00", text(a, R.id.tv_not_pay_total))
        assertEquals("0.00", text(a, R.id.tv_money_total))
    }
}

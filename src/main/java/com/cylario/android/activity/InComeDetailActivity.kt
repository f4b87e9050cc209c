/*
 * Shows a paged list of bonus entries with unpaid and total sums, loaded through IncomeVm.
 * autoRefresh at the end of initData triggers onRefresh, and pulling down or scrolling up calls
 * onRefresh or onLoadMore, each of which requests a page with fetchBonus. The bonusEvent observer
 * handles every reply: it stops both spinners, updates the totals, and hands the items to the
 * adapter. The page and reloading fields link the two sides: the listeners set them before a
 * request, and the observer reads them and advances page afterwards.
 */
package com.cylario.android.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.constant.AppConstants
import app.util.ToastHelper
import com.cylario.android.R
import com.cylario.android.adapter.IncomeDetailAdapter
import com.cylario.android.vm.IncomeVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class InComeDetailActivity : BaseActivity(), OnRefreshLoadMoreListener {
    /**
     * Kotlin's getOrPut treats a stored null like a missing key, so an id whose lookup returned
     * null is looked up again on each call.
     */
    private val viewCache = mutableMapOf<Int, View?>()

    override fun findViewCached(id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    private var adapter: IncomeDetailAdapter? = null
    private var viewModel: IncomeVm? = null
    /**
     * Passed as the first argument to updateItems when a reply has items. onRefresh sets it true;
     * onLoadMore sets it false unless the list is empty.
     */
    private var reloading = false
    /**
     * The next page to request, starting at 1. It only advances when a reply has items: refresh
     * sets 1, ten items arrive and page becomes 2, and load more then asks for 2. If page 2 comes
     * back empty, page stays 2 and the end-of-data toast shows.
     */
    private var page = 1
    override fun initData() {
        viewModel = ViewModelProvider(this)[IncomeVm::class.java]
        // Both spinners are stopped before the reply is checked, so a failed or empty reply does
        // not leave the layout stuck refreshing or loading.
        viewModel?.bonusEvent?.observe(this) {
            (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
            (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
            // Only code 200001 counts as success. A null reply or any other code shows the failure
            // toast and leaves the list and page unchanged.
            if (it != null && it.code == 200001) {
                (findViewCached(R.id.tv_not_pay_total) as TextView).text = "未支付奖金合计：￥${it.data.unpaid_bonus}"
                (findViewCached(R.id.tv_money_total) as TextView).text = "${it.data.total_bonus}"
                val size = it.data?.items?.size ?: 0
                if (size == 0) {
                    if (page == 1) {
                        // On page one an empty result is still passed to the adapter with true, so
                        // the list reflects the empty reply rather than keeping old rows.
                        adapter?.updateItems(true, it.data.items)
                        ToastHelper.showToast(this, "暂无奖金明细")
                    } else {
                        ToastHelper.showToast(this, "已加载全部数据")
                    }
                } else {
                    adapter?.updateItems(reloading, it.data.items)
                    page++
                }
            } else {
                ToastHelper.showToast(this, "获取失败")
            }
        }
        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshLoadMoreListener(this)
        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).autoRefresh()

    }

    override fun initViews() {
        (findViewCached(R.id.tv_title) as TextView).text = "奖金明细"
        (findViewCached(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        // In non-light mode the back icon is tinted white.
        if (!AppConstants.isLightMode) {
            (findViewCached(R.id.img_back) as ImageView).setColorFilter(
                android.graphics.Color.WHITE,
                android.graphics.PorterDuff.Mode.SRC_ATOP
            )
        }
        // Any amount passed by the caller fills the total until the first reply overwrites it.
        intent.getStringExtra("bouns")?.apply {
            (findViewCached(R.id.tv_money_total) as TextView).text = this
        }
        adapter = IncomeDetailAdapter(this)
        (findViewCached(R.id.recyclerView) as RecyclerView).adapter = adapter
        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_in_come_detail
    }

    override fun doClickAction(view: View?) {
        when (view?.id) {
            R.id.lin_close -> {
                finish()
            }
        }
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        reloading = true
        page = 1
        viewModel?.fetchBonus(page)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // By default load more appends, using the page the last non-empty reply advanced to.
        reloading = false
        // Nothing listed yet: load the first page again instead of the next one
        if (adapter?.items?.size == 0) {
            page = 1
            reloading = true
        }
        viewModel?.fetchBonus(page)
    }
}

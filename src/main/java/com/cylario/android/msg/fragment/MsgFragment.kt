/*
 * Runs one paged, pull-to-refresh list of messages of a given type and keeps the shared message
 * counts current. Refresh and load-more from the SmartRefreshLayout call the view model with a
 * page number, and the LiveData observer feeds the result into MsgAdapter, advances page and posts
 * the person and notice counts on EventBus. page and refreshing are shared between the request
 * callbacks and the observer, so a response is read with the flags set by the last request. The
 * EventBus registration made in initView is undone in onDestroyView.
 */
package com.cylario.android.msg.fragment

import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.util.ProgressHelper
import app.util.ToastHelper
import com.cylario.android.R
import com.cylario.android.base.fragment.ViewpagerBaseFragment
import com.cylario.android.bean.RefreshTotalMsg
import com.cylario.android.bean.SetAllMsgRead
import com.cylario.android.bean.SetMsgNum
import com.cylario.android.msg.adapter.MsgAdapter
import com.cylario.android.msg.vm.MsgFragmentVm
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * type is passed to the adapter and to every fetch and read request. It is kept in the arguments,
 * so a fragment the system recreates has it back.
 */
class MsgFragment(
    type: Int
) : ViewpagerBaseFragment(), OnRefreshLoadMoreListener, MsgAdapter.MsgReadListener {
    /**
     * Defaults to 1 when there are no arguments or no stored type.
     */
    var type: Int
        get() = arguments?.getInt("type", 1) ?: 1
        set(value) {
            // The setter replaces the whole arguments bundle, so any other arguments set earlier
            // are dropped.
            arguments = Bundle().apply { putInt("type", value) }
        }

    init {
        this.type = type
    }

    private var viewModel: MsgFragmentVm? = null
    private var adapter: MsgAdapter? = null
    /**
     * Next page to request: it is reset to 1 on refresh and incremented only when a response
     * brings items. A refresh loads page 1, the first load-more asks for page 2, and an empty
     * load-more leaves the number as it is for the next try.
     */
    private var page = 1
    /**
     * Tells the observer whether the pending response replaces the list or is appended to it.
     */
    private var refreshing = true

    @Subscribe
    fun SetAllMsgRead(read: SetAllMsgRead) {
        adapter?.markAllRead()
    }

    override fun onMsgRead(id: Int) {
        viewModel?.markMessageRead(id, type)
    }

    /**
     * The no-argument constructor used when the fragment is recreated defaults type to 1, until
     * the restored arguments bring back the saved type.
     */
    constructor() : this(1)

    override fun getLayoutId(): Int = R.layout.layout_fragment_msg

    override fun handleClick(v: View?) {}

    override fun initData() {
        viewModel = ViewModelProvider(this).get(MsgFragmentVm::class.java)
        viewModel?.msgListLiveData?.observe(this) { baseBeanResponse ->
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(true)
            // A null response, a code other than 200001 or an empty item list all take the empty
            // path.
            if (baseBeanResponse == null || baseBeanResponse.code != 200001 || baseBeanResponse.data.items.size == 0) {
                // On a refresh or on the first page the empty view is shown and the list is
                // cleared; on a later load-more the current items stay.
                if (refreshing || page == 1) {
                    ProgressHelper.showView(requireView().findViewById<ConstraintLayout>(R.id.cons_null))
                    adapter?.updateItems(true, null)
                } else {
                    // The toast appears only for an empty page, not for a failed request.
                    val disableLoadMore = baseBeanResponse?.data?.items?.size == 0
                    if (disableLoadMore) {
                        ToastHelper.showToast(requireContext(), "已加载全部数据")
                    }
                }
                // Counts are still posted, as 0 where the response has none.
                EventBus.getDefault()
                    .post(SetMsgNum(baseBeanResponse?.data?.person_num ?: 0, baseBeanResponse?.data?.notice_num ?: 0))
                return@observe
            }
            ProgressHelper.hideView(requireView().findViewById<ConstraintLayout>(R.id.cons_null))
            adapter?.updateItems(refreshing ,baseBeanResponse.data.items)
            page++
            EventBus.getDefault().post(SetMsgNum(baseBeanResponse.data.person_num, baseBeanResponse.data.notice_num))
        }
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.recycler).setLayoutManager(LinearLayoutManager(requireContext()))
        (requireView().findViewById<RecyclerView>(R.id.recycler).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        adapter = MsgAdapter(requireContext(), type)
        adapter?.readListener = this
        requireView().findViewById<RecyclerView>(R.id.recycler).setAdapter(adapter)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(this)
    }

    override fun onPageShow() {}

    /**
     * Posts RefreshTotalMsg before fetching page 1.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        EventBus.getDefault().post(RefreshTotalMsg())
        refreshing = true
        page = 1
        viewModel?.fetchMsgList(1.toString(), type)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        refreshing = false
        viewModel?.fetchMsgList(page.toString(), type)
    }

    override fun createAnimation(enter: Boolean): Animation? {
        return null
    }

    override fun lazyLoad() {
        // autoRefresh runs the refresh listener set in initView, so the first load goes through
        // onRefresh.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun releaseData() {
    }
    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters when the view goes, matching the register call in initView.
        EventBus.getDefault().unregister(this)
    }


}

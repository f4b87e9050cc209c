/*
 * Shows a paged list of works grouped under day headers, with playback and delete actions on each
 * row. Pull-to-refresh and load-more call MyWorkVm.loadMyWork with pageIndex, and the observer of
 * its live event turns each page into header and item rows before handing them to MyWorkAdapter.
 * The adapter reports play toggles and delete requests through WorkActionListener. Playback is
 * driven by posting MusicActionBean events on EventBus under the tag "other", and MusicEnd or
 * MusicPause events with that tag stop the playing row. A confirmed delete goes through
 * requestWorkAction, and its result removes the row and shifts playingIndex.
 */
package com.cylario.android.activity

import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylario.android.R
import com.cylario.android.adapter.MyWorkAdapter
import com.cylario.android.bean.MusicActionBean
import com.cylario.android.bean.MusicEnd
import com.cylario.android.bean.MusicPause
import com.cylario.android.bean.PauseMain
import com.cylario.android.bean.PlayInfoBean
import com.cylario.android.bean.ResultForMyWork
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.view.NoDataWarmView
import com.cylario.android.vm.model.MyWorkVm
import com.kongzue.dialogx.dialogs.WaitDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import app.constant.AppConstants
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.util.ProgressHelper
import app.util.ToastHelper
import app.util.ViewUtils
import app.warm.CommonWarmView

class MyWorkActivity : BaseActivity(), OnRefreshLoadMoreListener, MyWorkAdapter.WorkActionListener {
    private var adapter: MyWorkAdapter? = null
    private var viewModel: MyWorkVm? = null
    /**
     * Set to true when the next page should count as a fresh first page; it is passed to
     * updateItems with every non-empty page.
     */
    private var isRefreshing = false
    /**
     * Adapter position of the row last toggled for playback, or -1 before any toggle.
     */
    private var playingIndex = -1
    /**
     * Day keys that already have a header row. They are kept across pages, so a day that continues
     * onto the next page gets no second header; only onRefresh clears them.
     */
    private val displayedDates = HashSet<String>()
    /**
     * The next page to request. It starts at 1 and advances only after a successful non-empty
     * page, so an empty or failed page is requested again on the next load.
     */
    private var pageIndex = 1
    override fun initData() {
        viewModel = ViewModelProvider(this)[MyWorkVm::class.java]
        viewModel?.let { vm ->
            vm.getMyWorkLiveEvent()?.observe(this, Observer { data ->
                (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
                (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
                // Both the refresh and load-more spinners are stopped and the empty view is hidden
                // before the result is checked, so a failure also ends the loading state.
                ProgressHelper.hideView(findViewCached(R.id.nodata_warm) as NoDataWarmView)
                if (data != null && data.code == 200001 ) {
                    val size = data?.data?.items?.size ?: 0
                    if (size == 0) {
                        // An empty first page means there are no works at all, while an empty
                        // later page means the end of the list was reached.
                        if (pageIndex == 1) {
                            ProgressHelper.showView(findViewCached(R.id.nodata_warm) as NoDataWarmView)
                        } else {
                            ToastHelper.showToast(this@MyWorkActivity, "已加载全部数据")
                        }
                    } else {
                        val list = ArrayList<ResultForMyWork.DataBean.ItemsBean>()
                        // Group items by day: a header row (type 1) precedes the first item of each date
                        for(item in data.data.items){
                            // The formatted time is split on a space: the first part is the day
                            // key and header text, and the second replaces created_at as the row's
                            // time. For example, four items where three share day A and one falls
                            // on day B give six rows: header A, three items, header B, item.
                            val timeSplit = ViewUtils.formatTime(item.created_at).split(" ")
                            if(displayedDates.contains(timeSplit[0])){
                                item.created_at = timeSplit[1]
                                list.add(item)
                            }else{
                                val date = ResultForMyWork.DataBean.ItemsBean()
                                date.type = 1
                                date.created_at = timeSplit[0]
                                list.add(date)

                                item.created_at = timeSplit[1]
                                list.add(item)
                                displayedDates.add(timeSplit[0])
                            }
                        }
                        adapter?.updateItems(isRefreshing,list )
                        pageIndex++
                    }
                } else {
                    ToastHelper.showToast(this@MyWorkActivity, "作品获取失败")
                }
            })
        }

        viewModel?.let { vm ->
            vm.getCommonRspLiveEvent()?.observe(this, Observer { data ->
                WaitDialog.dismiss();
                if (data != null && data.code==200001){
                    // data.position is the position passed to requestWorkAction when the delete
                    // was confirmed.
                    // Rows after the removed ones move up, so playingIndex moves with its row.
                    val countBefore = adapter?.itemCount ?: 0
                    adapter?.removeItem(data.position)
                    // The shift is the drop in itemCount, so it covers however many rows
                    // removeItem took out. For example, with playingIndex 7 and one row removed at
                    // position 3, playingIndex becomes 6; a row before the removed one keeps its
                    // index.
                    if (playingIndex > data.position) playingIndex -= countBefore - (adapter?.itemCount ?: 0)
                }else{
                    ToastHelper.showToast(this@MyWorkActivity, "删除失败")
                }
            })
        }



        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshLoadMoreListener(this)
        (findViewCached(R.id.refreshLayout) as SmartRefreshLayout).autoRefresh()
    }

    override fun initViews() {
        (findViewCached(R.id.tv_title) as TextView).text = "我的作品"
        (findViewCached(R.id.recyclerView) as RecyclerView).layoutManager = LinearLayoutManager(this)
        // When light mode is off, the back icon is tinted white.
        if(!AppConstants.isLightMode){
            (findViewCached(R.id.img_back) as ImageView).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        }

        adapter = MyWorkAdapter(this)
        adapter?.listener = this
        (findViewCached(R.id.recyclerView) as RecyclerView).adapter = adapter
        (findViewCached(R.id.lin_close) as LinearLayout).setOnClickListener(this)

        (findViewCached(R.id.nodata_warm) as NoDataWarmView).setOnExtraClickListener(object : NoDataWarmView.OnExtraClickListener {
            // The no-data view's extra action closes this screen and opens PayCollectActivity
            // instead.
            override fun onExtraClick(type: NoDataWarmView.NoDataType?) {
                finish()
                val intent = Intent(this@MyWorkActivity, PayCollectActivity::class.java)
                startActivity(intent)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_work
    }

    override fun doClickAction(view: View?) {
        when (view?.id) {
            R.id.lin_close -> {
                finish()
            }
        }
    }

    @Subscribe
    fun play(data: PlayInfoBean) {
    }

    @Subscribe
    fun end(data: MusicEnd) {
        // Only events tagged "other", the tag this screen posts with, stop the row; playingIndex
        // itself is left unchanged.
        if(data.tag == "other"){
            adapter?.stopPlaying(playingIndex)
        }
    }

    @Subscribe
    fun pause(data: MusicPause) {
        if(data.tag == "other"){
            adapter?.stopPlaying(playingIndex)
        }
    }

    /**
     * A refresh restarts at page 1 and clears the day keys, so headers are rebuilt for the new
     * list.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        pageIndex = 1
        isRefreshing = true
        displayedDates?.clear()
        viewModel?.loadMyWork(pageIndex)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more on an empty adapter is treated as a refresh of page 1, for example after the
        // first load came back empty or failed; otherwise isRefreshing becomes false for the
        // requested page.
        isRefreshing =  adapter?.items?.size == 0
        if(isRefreshing){
            pageIndex = 1
            isRefreshing = true
        }
        viewModel?.loadMyWork(pageIndex)
    }

    override fun onPlayToggled(play: Boolean, playUrl: String, position: Int) {
        // Toggling a different row first stops the previously playing row, and only then does
        // playingIndex move to the new position.
        if (playingIndex != position) {
            adapter?.stopPlaying(playingIndex)
            playingIndex = position
        }
        // Play first posts PauseMain and then action 0 with the URL; stop posts action 1 with no
        // URL. Both use the "other" tag that end and pause filter on.
        if(play){
            EventBus.getDefault().post(PauseMain())
            EventBus.getDefault().post(MusicActionBean(0, "other" , playUrl))
        }else{
            EventBus.getDefault().post(MusicActionBean(1, "other" , null))
        }
    }

    /**
     * The delete waits for the confirm button. The position is passed through requestWorkAction
     * and comes back in the response that the delete observer uses to remove the row.
     */
    override fun onDeleteRequested(workId: Int, position: Int) {
        val dialog = CommonNoAnimDialog()
        val warmView = CommonWarmView(this)
        warmView.setNormalTipsText("确认删除该条语音么？")
        warmView.setBtnText("确认")
        warmView.setOnComfirmListener(object : CommonWarmView.OnConfirmListener {
            override fun onConfirm(mode: CommonWarmView.ButtonType) {
                WaitDialog.show("请稍后")
                viewModel?.requestWorkAction(workId, position)
                if (dialog != null) dialog.dismissAllowingStateLoss()
            }
        })

        dialog.setContentView(warmView)
        dialog.setThemeResId(R.style.MyDialog_notFull)
        dialog.show(supportFragmentManager, "warmView")
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().post(MusicActionBean(4, "other", null))
    }
}

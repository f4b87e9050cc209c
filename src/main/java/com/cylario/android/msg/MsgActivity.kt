/*
 * Message screen with two tabbed pages, personal messages and notices, whose tab titles show
 * unread counts. A tap on tv_read asks the view model to mark everything read. When readLiveData
 * reports success, the screen posts SetAllMsgRead, posts zero counts and refetches the counts. A
 * successful msgNumLiveData result retitles the tabs and posts GetUserInfo. RefreshMsgNum and
 * RefreshTotalMsg events both just refetch the counts.
 */
package com.cylario.android.msg

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.cylario.android.R
import com.cylario.android.activity.BaseActivity
import com.cylario.android.bean.GetUserInfo
import com.cylario.android.bean.RefreshMsgNum
import com.cylario.android.bean.RefreshTotalMsg
import com.cylario.android.bean.SetAllMsgRead
import com.cylario.android.bean.SetMsgNum
import com.cylario.android.msg.adapter.UserEachInfoAdapter
import com.cylario.android.msg.fragment.MsgFragment
import com.cylario.android.msg.vm.MsgActivityVm
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 我的消息：个人消息(type 1)和通知(type 2)两页
 */
class MsgActivity : BaseActivity() {
    private var viewModel: MsgActivityVm? = null
    private var adapter: UserEachInfoAdapter? = null

    override fun getLayoutId(): Int = R.layout.activity_msg

    override fun initViews() {
        findViewCached(R.id.lin_close)?.setOnClickListener(this)
        findViewCached(R.id.tv_read)?.setOnClickListener(this)
        // Page order fixes the indices used in setMsgNum: 0 is personal messages and 1 is notices.
        adapter = UserEachInfoAdapter(this, supportFragmentManager,
            listOf(MsgFragment(1), MsgFragment(2)), arrayListOf("消息", "通知"))
        val viewPager = findViewCached(R.id.viewpager) as ViewPager
        viewPager.adapter = adapter
        (findViewCached(R.id.slidTablayout) as TabLayout).setupWithViewPager(viewPager)
    }

    override fun initData() {
        viewModel = ViewModelProvider(this)[MsgActivityVm::class.java]
        viewModel?.readLiveData?.observe(this) {
            // Only code 200001 counts as success; a null result or any other code leaves the
            // counts as they are.
            if (it != null && it.code == 200001) {
                EventBus.getDefault().post(SetAllMsgRead())
                EventBus.getDefault().post(SetMsgNum(0, 0))
                viewModel?.fetchMsgNum()
            }
        }
        // 未读数变了：标签上的数字和用户中心的消息数跟着刷新
        viewModel?.msgNumLiveData?.observe(this) {
            if (it != null && it.code == 200001) {
                // The counts are applied by calling setMsgNum directly, not through EventBus. A
                // null data skips the retitle, but GetUserInfo is still posted.
                it.data?.let { num -> setMsgNum(SetMsgNum(num.person_num, num.notice_num)) }
                EventBus.getDefault().post(GetUserInfo())
            }
        }
    }

    override fun doClickAction(v: View?) {
        when (v?.id) {
            R.id.lin_close -> finish()
            R.id.tv_read -> viewModel?.fetchMessageRead()
        }
    }

    @Subscribe
    fun setMsgNum(num: SetMsgNum) {
        // Example: a personNum of 3 gives "消息(3)", while 0 or a negative count shows the bare
        // title.
        adapter?.setTitleAt(0, if (num.personNum > 0) "消息(${num.personNum})" else "消息")
        adapter?.setTitleAt(1, if (num.noticeNum > 0) "通知(${num.noticeNum})" else "通知")
    }

    @Subscribe
    fun refreshMsgNum(refresh: RefreshMsgNum) {
        viewModel?.fetchMsgNum()
    }

    @Subscribe
    fun refreshTotalMsg(refresh: RefreshTotalMsg) {
        viewModel?.fetchMsgNum()
    }
}

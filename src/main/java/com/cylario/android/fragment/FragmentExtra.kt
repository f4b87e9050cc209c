/*
 * Shows a waiting page that tells the user how many stories are still unpublished, using the count
 * stored in shared preferences under "no_pub_story_num2" (0 when missing). The count is written
 * into tv_title when the view is set up, and read again each time an UpdateNoPubNum event arrives
 * on the default EventBus. initView registers with the EventBus and onDestroy unregisters, so
 * those two calls bound the period in which updates arrive.
 */
package com.cylario.android.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.constant.AppConstants
import app.util.SpUtil
import com.cylario.android.R
import com.cylario.android.base.fragment.BaseFragment
import com.cylario.android.bean.UpdateNoPubNum
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class FragmentExtra : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_extra
    }

    override fun initView() {
        EventBus.getDefault().register(this)
        // The stored value must be an Int for this cast to work. The 0 default only covers a key
        // that is missing.
        val noPubStory = SpUtil.initAndGet(requireContext())?.get("no_pub_story_num2", 0) as Int
        (findCachedView(R.id.tv_title) as TextView).text = "当前还有" + noPubStory + "个故事，请稍后"
        // Only dark mode swaps the warning image. Light mode keeps the image set in the layout.
        if (!AppConstants.isLightMode)
            (findCachedView(R.id.img_warm) as ImageView).setImageResource(R.mipmap.wati_warm_dark)
    }

    override fun initData() {

    }

    override fun onPageShow() {
    }

    override fun handleClick(v: View?) {
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe
    fun UpdateNoPubNum(num:UpdateNoPubNum){
        val noPubStory = SpUtil.initAndGet(requireContext())?.get("no_pub_story_num2", 0) as Int
        (findCachedView(R.id.tv_title) as TextView?)?.text = "当前还有" + noPubStory + "个故事，请稍后"
    }
}

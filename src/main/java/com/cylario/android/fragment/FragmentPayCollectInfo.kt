/*
 * Shows the title and description of a PayCollectInfo in two text views. Both switch to white text
 * when the app is not in light mode.
 */
package com.cylario.android.fragment

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.constant.AppConstants
import com.cylario.android.R
import com.cylario.android.base.fragment.BaseFragment
import com.cylario.android.bean.PayCollectInfo

class FragmentPayCollectInfo : BaseFragment() {
    private var payCollectInfo: PayCollectInfo? = null
    override fun getLayoutId(): Int {
        return R.layout.layout_fragment_pay_collect_info
    }

    override fun initView() {
        (findCachedView(R.id.tv_title) as TextView).text = payCollectInfo?.title ?: ""
        (findCachedView(R.id.tv_desc) as TextView).text = payCollectInfo?.desc ?: ""
        if (!AppConstants.isLightMode) {
            (findCachedView(R.id.tv_title) as TextView).setTextColor(Color.WHITE)
            (findCachedView(R.id.tv_desc) as TextView).setTextColor(Color.WHITE)
        }
    }

    /**
     * Must be called before initView, because the text is copied into the views only there. A
     * later call does not refresh them. With no info set, both views show empty text.
     */
    fun setPayCollectInfo(_payCollectInfo: PayCollectInfo) {
        payCollectInfo = _payCollectInfo
    }

    override fun initData() {

    }

    override fun onPageShow() {
    }

    override fun handleClick(v: View?) {
    }

}

package com.cylario.android.activity

import android.view.View
import com.cylario.android.R

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main
    override fun initViews() {}
    override fun initData() {}
    override fun doClickAction(v: View?) {}
}

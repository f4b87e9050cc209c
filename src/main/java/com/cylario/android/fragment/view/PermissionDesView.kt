/*
 * Dialog content that reports itself as not cancelable and only displays the caller's description
 * text in tv_des. It has no click handling, no data loading and no resources to release.
 */
package com.cylario.android.fragment.view

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.TextView
import com.cylario.android.R

/**
 * desText is mutable but is copied into tv_des only in initViews, so a change made while the view
 * is attached shows only after it is attached again.
 */
class PermissionDesView(context: Context, var desText: String) : BaseNoAnimView(context) {

    override fun getOutAnim(): Animator? {
        return null
    }

    override fun onShow() {
    }

    private val views: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() {
        views.clear()
    }

    override fun findCachedView(findId: Int): View? {
        var view = views[findId]
        if (view == null) {
            view = findViewById(findId)
            if (view != null) {
                views[findId] = view
            }
        }
        return view
    }

    override fun isCancelable(): Boolean {
        return false
    }

    override fun onButtonClick(view: View?) {
    }

    override fun loadData() {
    }

    override fun initViews() {
        (findCachedView(R.id.tv_des) as TextView).run {
            text = desText
        }
    }

    override fun releaseResources() {
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_permission_des
    }

}

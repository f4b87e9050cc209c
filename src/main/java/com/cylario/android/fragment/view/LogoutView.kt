/*
 * Notice content with full width and wrapped height, whose one clickable row opens
 * AppConstants.agreement3Url through ShowWebDialogHelper. It loads no data and has no listener
 * through which it could close itself.
 */
package com.cylario.android.fragment.view

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylario.android.R
import app.constant.AppConstants
import app.util.ShowWebDialogHelper

class LogoutView(context: Context) : BaseWarmView(context) {
    override fun getLayoutId(): Int {
        return R.layout.layout_logout
    }

    override fun initViews() {
        (findCachedView(R.id.cons_watch_privacy_policy) as ConstraintLayout).setOnClickListener(this)
    }

    override fun onButtonClick(view: View?) {
        when (view?.id) {
            R.id.cons_watch_privacy_policy -> ShowWebDialogHelper.openUrl(AppConstants.agreement3Url)
        }
    }

    override fun loadData() {}

    /**
     * This class's own id cache, used in place of the base class's private map.
     */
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

}

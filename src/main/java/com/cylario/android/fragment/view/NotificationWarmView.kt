/*
 * Dialog content with two buttons. Cancel closes the dialog. Jump opens the notification settings
 * through AccountManager and then closes it. Both paths close through commonListener, so if a host
 * never sets the listener, neither button closes the dialog.
 */
package com.cylario.android.fragment.view

import android.animation.Animator
import android.content.Context
import android.view.View
import android.widget.Button
import com.cylario.android.R
import app.util.AccountManager

class NotificationWarmView(context: Context) : BaseNoAnimView(context) {
    override fun getLayoutId(): Int {
        return R.layout.layout_notification_warm
    }

    override fun initViews() {
        (findCachedView(R.id.btn_cancle) as Button).setOnClickListener(this)
        (findCachedView(R.id.btn_jump) as Button).setOnClickListener(this)
    }

    override fun releaseResources() {

    }

    /**
     * Reports itself as not cancelable, so this view's own way out is the two buttons.
     */
    override fun isCancelable(): Boolean {
        return false
    }

    override fun loadData() {

    }

    override fun onShow() {

    }

    override fun onButtonClick(view: View?) {
        when (view?.id) {
            R.id.btn_cancle -> commonListener?.onDismiss()
            R.id.btn_jump -> {
                AccountManager.openNotificationSettings(context)
                commonListener?.onDismiss()
            }
        }
    }
    /**
     * Private cache for this class, separate from the one in BaseNoAnimView.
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
    override fun getOutAnim(): Animator? {
        return null
    }
}

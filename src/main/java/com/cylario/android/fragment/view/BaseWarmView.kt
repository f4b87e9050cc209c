/*
 * Same inflate-on-construction skeleton as BaseNoAnimView, but without the dialog content
 * contract, the dismiss listener or a detach hook. The layout fills the width and wraps its
 * height, and every attach to a window calls initViews then loadData. Clicks pass the fast-click
 * check before reaching onButtonClick, and child views are found through a per-instance id cache.
 */
package com.cylario.android.fragment.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import app.util.ViewUtils

@SuppressLint("ResourceType")
abstract class BaseWarmView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    RelativeLayout(context, attributeSet),View.OnClickListener{

    var contentView: View? = null

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun onButtonClick(view: View?)
    abstract fun loadData()

    /**
     * As in any Kotlin superclass init, the overridden getLayoutId and createLayoutParams run
     * before subclass fields are set.
     */
    init {
        val params = createLayoutParams()
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null,false)
        contentView?.layoutParams = params
        addView(contentView)
    }

    open fun createLayoutParams(): RelativeLayout.LayoutParams {
        return LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    override fun onClick(v: View?) {
        // Ignore rapid repeated clicks
        if (ViewUtils.isFastClick) {
            return
        }
        onButtonClick(v)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initViews()
        loadData()
    }

    private val views: MutableMap<Int, View> = mutableMapOf()

    open fun clearViews() {
        views.clear()
    }

    // Looks up a child view by id, caching only views that were found
    open fun findCachedView(findId: Int): View? {
        // A failed lookup is not stored, so a missing id is searched again on every call;
        // clearViews empties the map.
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

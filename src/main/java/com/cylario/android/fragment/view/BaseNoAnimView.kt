/*
 * Inflates a subclass-chosen layout into a full-size RelativeLayout and gives subclasses a fixed
 * lifecycle for content shown in CommonNoAnimDialog. Construction inflates and adds the layout,
 * each attach to a window runs initViews then loadData, and each detach runs releaseResources, so
 * setup and teardown pair with every attach. Clicks pass through onClick, which drops fast repeats
 * before calling onButtonClick. Subclasses close their dialog through the CommonListener set by
 * setMyDialogDismissListener.
 */
package com.cylario.android.fragment.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import listener.CommonListener
import app.util.ViewUtils

@SuppressLint("ResourceType")
abstract class BaseNoAnimView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    RelativeLayout(context, attributeSet), CommonNoAnimDialog.AnimatedContent , View.OnClickListener{

    var contentView: View? = null
    open var commonListener: CommonListener? = null

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun onButtonClick(view: View?)
    abstract fun loadData()
    abstract fun releaseResources()
    abstract fun isCancelable(): Boolean

    /**
     * Runs during superclass construction, so the getLayoutId and createLayoutParams overrides
     * execute before any subclass property is initialised and must not read subclass fields.
     */
    init {
        val params = createLayoutParams()
        // With a null root the inflater ignores the layout root's own layout_ attributes, which is
        // why the params are set by hand on the next line.
        contentView = LayoutInflater.from(context).inflate(getLayoutId(), null,false)
        contentView?.layoutParams = params
        addView(contentView)
    }

    open fun onPostInflate() {}

    open fun createLayoutParams(): RelativeLayout.LayoutParams {
        return LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    override fun onClick(v: View?) {
        // Ignore rapid repeated clicks
        if (ViewUtils.isFastClick) {
            return
        }
        onButtonClick(v)
    }

    /**
     * A view that is detached and attached again runs initViews and loadData again, so both must
     * tolerate repeated calls.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        initViews()
        loadData()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseResources()
    }

    fun setMyDialogDismissListener(c: CommonListener?) {
        this.commonListener = c
    }

    private val views: MutableMap<Int, View> = mutableMapOf()

    open fun clearViews() {
        views.clear()
    }

    // Looks up a child view by id, caching only views that were found
    open fun findCachedView(findId: Int): View? {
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

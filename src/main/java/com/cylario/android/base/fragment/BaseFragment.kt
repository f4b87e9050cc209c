/*
 * Base fragment that inflates the layout a subclass names and runs initView then initData once
 * that view exists. It calls onPageShow on every resume and every unhide, then clears the loaded
 * flag and parameter. Clicks pass a fast-click guard before reaching handleClick, and views found
 * by id stay cached until the view is destroyed.
 */
package com.cylario.android.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.util.ViewUtils

abstract class BaseFragment : Fragment(), View.OnClickListener {
    var rootView: View? = null
    var mContext: Context? = null
    var loaded: Boolean = false
    var loadParam: Any? = null
    var fragmentTag = -1

    fun withFragmentTag(tag: Int): BaseFragment {
        fragmentTag = tag
        return this
    }

    /**
     * Both values last only until the next show, because onResume and onHiddenChanged reset them
     * to false and null after calling onPageShow.
     */
    fun setLoadState(loaded: Boolean, param: Any?) {
        this.loaded = loaded
        this.loadParam = param
    }

    fun clearRootView() {
        rootView = null
    }

    // Views looked up by id, kept until the view is destroyed
    private val viewCache = mutableMapOf<Int, View>()

    open fun clearViewCache() {
        viewCache.clear()
    }

    open fun findCachedView(id: Int): View? {
        // On a miss the view is searched and stored. A null view or an unknown id returns null and
        // stores nothing.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onClick(v: View?) {
        // Clicks that ViewUtils reports as too quick are dropped, so handleClick never sees them.
        if (ViewUtils.isFastClick) {
            return
        }
        handleClick(v)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mContext = context
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    abstract fun handleClick(v: View?)

    abstract fun initView()

    abstract fun initData()

    abstract fun getLayoutId(): Int

    abstract fun onPageShow()

    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) {
            onPageShow()
            // This is cleared after onPageShow, so onPageShow can still read the state set before
            // the page was shown.
            setLoadState(false, null)
        }
        super.onHiddenChanged(hidden)
    }

    override fun onResume() {
        super.onResume()
        onPageShow()
        setLoadState(false, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclass setup runs only when this class inflated rootView.
        rootView?.let {
            initView()
            initData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so the cache is emptied before any new
        // view is created.
        clearViewCache()
    }
}

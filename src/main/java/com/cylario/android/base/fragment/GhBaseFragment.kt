/*
 * Base fragment with the same inflate, init, show and click flow as a plain base fragment. It adds
 * enter and exit animations from the subclass and keeps the fragment instance across configuration
 * changes. When an exit animation ends, an optional OnFinishListener is told first, then
 * onExitAnimationEnd runs. An enter animation end runs onEnterAnimationEnd. It also stores a
 * PlaybackReporter that callers attach.
 */
package com.cylario.android.base.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.fragment.app.Fragment
import playback.PlaybackReporter
import app.util.ViewUtils

abstract class GhBaseFragment : Fragment(), View.OnClickListener {
    var rootView: View? = null
    var mContext: Context? = null
    var loaded: Boolean = false
    var loadParam: Any? = null
    var fragmentTag = -1
    /**
     * This is only stored here, through attachCallback or direct assignment, for subclasses to
     * use.
     */
    var callback:PlaybackReporter? = null
    private var listener: OnFinishListener? = null
    fun withFragmentTag(tag: Int): GhBaseFragment {
        fragmentTag = tag
        return this
    }

    fun clearRootView() {
        rootView = null
    }

    fun attachCallback(callback:PlaybackReporter?){
        this.callback = callback
    }

    fun setLoadState(loaded: Boolean, param: Any?) {
        this.loaded = loaded
        this.loadParam = param
    }

    // Views looked up by id, kept until the view is destroyed
    private val viewCache = mutableMapOf<Int, View>()

    open fun shouldLazyLoad(): Boolean = false

    open fun clearViewCache() {
        viewCache.clear()
    }

    fun <V : View> findView(id: Int): V {
        // This throws if rootView is null, which happens before onCreateView or after
        // clearRootView. The result is cast to whatever V the caller asks for.
        return rootView!!.findViewById(id)
    }

    open fun findCachedView(id: Int): View? {
        // On a miss the view is searched and stored. A null view or an unknown id returns null and
        // stores nothing.
        return viewCache[id] ?: view?.findViewById<View>(id)?.also { viewCache[id] = it }
    }

    override fun onClick(v: View?) {
        if (ViewUtils.isFastClick) {
            return
        }
        handleClick(v)
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        val animation = createAnimation(enter)
        // The end listener is attached only to a non-null animation. Without an animation, neither
        // the end hooks nor OnFinishListener fire from here.
        animation?.setAnimationListener(AnimationEndListener(enter, this))
        return animation
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // This is set before inflation on every view creation, so the instance is retained across
        // configuration changes.
        retainInstance = true
        mContext = context
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView ?: super.onCreateView(inflater, container, savedInstanceState)
    }

    abstract fun handleClick(v: View?)

    abstract fun initView()

    abstract fun initData()

    abstract fun getLayoutId(): Int

    abstract fun onPageShow()

    open fun onEnterAnimationEnd(){}

    open fun onExitAnimationEnd(){}

    abstract fun createAnimation(enter: Boolean): Animation?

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

    /**
     * Each animation gets its own listener, which records whether it was entering and sends the
     * end event back to the owning fragment.
     */
    private class AnimationEndListener internal constructor(
        private val enter: Boolean,
        private val fragment: GhBaseFragment
    ) : Animation.AnimationListener {

        override fun onAnimationStart(animation: Animation?) {}

        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            // For an exit, the external finish listener is told before the fragment's own
            // onExitAnimationEnd hook.
            if (!enter) fragment.listener?.onFinish()
            if(!enter){
                fragment.onExitAnimationEnd()
            }else{
                fragment.onEnterAnimationEnd()
            }
        }
    }

    interface OnFinishListener {

        fun onFinish()
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one.
     */
    fun setListener(listener: OnFinishListener) {
        this.listener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

package com.cylario.android.base.fragment

/**
 * A page of a ViewPager: lazyLoad runs once, the first time the page is both resumed and the
 * visible page; releaseData runs when its view goes away, after which the next showing loads again.
 */
abstract class ViewpagerBaseFragment : GhBaseFragment() {
    private var lazyLoaded = false

    abstract fun lazyLoad()

    abstract fun releaseData()

    override fun onResume() {
        super.onResume()
        tryLazyLoad()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        tryLazyLoad()
    }

    private fun tryLazyLoad() {
        if (!lazyLoaded && isResumed && userVisibleHint) {
            lazyLoaded = true
            lazyLoad()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        lazyLoaded = false
        releaseData()
    }
}

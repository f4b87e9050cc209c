package app.util

import android.view.View

/**
 * Shows and hides views (progress bars, empty-state views, optional rows). A null view is ignored.
 */
object ProgressHelper {
    fun showView(view: View?) {
        view?.visibility = View.VISIBLE
    }

    fun hideView(view: View?) {
        view?.visibility = View.GONE
    }
}

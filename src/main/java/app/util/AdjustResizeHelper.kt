/*
 * Keeps an activity's content view sized to the visible part of the window, so it shrinks when
 * something such as a soft keyboard covers the lower part and grows back once it is gone. The
 * constructor takes the first child of the activity's content frame, hooks resizeContent into its
 * global layout callbacks and keeps that child's layout params. Each callback compares the visible
 * bottom edge with the last one handled and changes the params height only when it moved.
 */
package app.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

class AdjustResizeHelper(activity: Activity) {
    /**
     * Last visible bottom edge handled; starting at 0 means the first callback with a nonzero edge
     * resizes.
     */
    private var previousHeight: Int = 0
    private val contentView: View
    private val contentParams: FrameLayout.LayoutParams

    init {
        this.contentView =
            (activity.findViewById<View>(android.R.id.content) as FrameLayout).getChildAt(0)
        this.contentView.viewTreeObserver
            .addOnGlobalLayoutListener { this.resizeContent() }
        contentParams = contentView.layoutParams as FrameLayout.LayoutParams
    }

    /**
     * Bottom edge of the window's visible frame in window coordinates, not a height measured from
     * the frame's top.
     */
    val visibleHeight: Int
        get() {
            val visibleBounds = Rect()
            contentView.getWindowVisibleDisplayFrame(visibleBounds)
            return visibleBounds.bottom
        }

    fun getNavigationBarHeight(activity: Context): Int {
        val hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey()
        if (!hasMenuKey) {
            val resourceId = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                return activity.resources.getDimensionPixelSize(resourceId)
            }
        }
        return 0
    }

    fun resizeContent() {
        val visibleHeight = visibleHeight

        if (visibleHeight != previousHeight) {
            val rootHeight = contentView.rootView.height
            val keyboardHeight = rootHeight - visibleHeight
            // Cover over a quarter of the root counts as a keyboard: with root 2000 and visible
            // bottom 1200, 800 > 500 so the height becomes 1200; with bottom 1900, 100 is under
            // 500 and the height stays 2000.
            if (keyboardHeight > rootHeight / 4) {
                contentParams.height = rootHeight - keyboardHeight
            } else {
                contentParams.height = rootHeight
            }

            contentView.requestLayout()
            previousHeight = visibleHeight
        }
    }


    companion object {
        /** Resizes the activity's content view to the visible window area whenever its layout changes. */
        fun attach(activity: Activity) {
            // The instance is not kept here; the registered layout listener captures it, so it
            // keeps working through the view tree observer.
            AdjustResizeHelper(activity)
        }
    }
}

/*
 * Bottom-sheet base that is its own click listener. It forwards a click to handleClick only when
 * ViewUtils.isFastClick is false, so subclasses register this fragment on their views and
 * implement handleClick.
 */
package com.cylario.android.fragment.dialog.base

import android.view.View
import app.util.ViewUtils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), View.OnClickListener {

    override fun onClick(v: View?) {
        // Ignore rapid repeated clicks
        if (ViewUtils.isFastClick) {
            return
        }
        handleClick(v)
    }

    abstract fun handleClick(v: View?)
}

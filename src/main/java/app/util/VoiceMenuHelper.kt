/*
 * Builds and shows a small two-action popup just below an anchor view, right-aligned with it, and
 * returns the popup so the caller can dismiss it. Both action views share the caller's click
 * listener, which must tell them apart by the clicked view. The layout is measured before showing
 * so its width can place both the popup and the bubble's arrow.
 */
package app.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.cylario.android.R
import com.cylario.android.bubble.BubbleTextView

object VoiceMenuHelper {
    fun showMenu(
        context: Context,
        tagView: View,
        clickListener: View.OnClickListener
    ): PopupWindow {
        val inflate: View =
            LayoutInflater.from(context).inflate(R.layout.layout_eachvoice_menu, null)
        val tv_good = inflate.findViewById<TextView>(R.id.tv_good)
        val tv_feedback = inflate.findViewById<TextView>(R.id.tv_feedback)
        val bubbleTextView = inflate.findViewById<BubbleTextView>(R.id.bubble)
        // Unconstrained measuring gives the natural width, needed before the popup has been laid
        // out.
        inflate.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        val rlMenu = PopupWindow(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rlMenu.contentView = inflate
        // A background plus outside-touchable and focusable lets a tap outside or the back key
        // dismiss the popup.
        rlMenu.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        rlMenu.isOutsideTouchable = true
        rlMenu.isFocusable = true
        rlMenu.isClippingEnabled = true
        tv_good.setOnClickListener(clickListener)
        tv_feedback.setOnClickListener(clickListener)
        val location = IntArray(2)
        tagView.getLocationInWindow(location)
        val xDiff = tagView.width * 0.5f
        // Puts the arrow near the anchor's center: with popup width 300 and anchor width 100, the
        // center lies 250 from the popup's left edge and the arrow gets 240.
        bubbleTextView.setmArrowPosition(inflate.measuredWidth - xDiff - 10)
        // x aligns the popup's right edge with the anchor's right edge; y puts its top at the
        // anchor's bottom, both in window coordinates.
        rlMenu.showAtLocation(
            tagView,
            Gravity.NO_GRAVITY,
            location[0] - inflate.measuredWidth + tagView.width,
            location[1] + tagView.height
        )
        return rlMenu
    }
}

package com.cylario.android.fragment.dialog.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cylario.android.R
import com.cylario.android.fragment.view.BaseNoAnimView
import listener.CommonListener

/**
 * Shows one content view over the whole window, without window animations: the content plays its
 * own enter and exit animations through AnimatedContent. The content is set before show and
 * closes the dialog through the CommonListener it is given.
 */
class CommonNoAnimDialog : BaseDialogFragment(), CommonListener {

    private var contentView: View? = null
    private var themeResId = R.style.common_no_anim_style
    private var cancelListener: CancelListener? = null
    private var dismissListener: OnDialogDismissListener? = null
    private var closing = false

    override val fragment: BaseDialogFragment
        get() = this

    fun setContentView(view: View?) {
        contentView = view
    }

    fun setThemeResId(resId: Int) {
        themeResId = resId
    }

    fun setCancelListener(listener: CancelListener?) {
        cancelListener = listener
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener?) {
        dismissListener = listener
    }

    private val animatedContent: AnimatedContent?
        get() = contentView as? AnimatedContent

    private val noAnimView: BaseNoAnimView?
        get() = contentView as? BaseNoAnimView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, themeResId)
        // Back (and a touch outside) close the dialog only when the content allows it.
        isCancelable = noAnimView?.isCancelable() ?: true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.layout_dialog_common_no_anim, container, false)
        contentView?.let { content ->
            (content.parent as? ViewGroup)?.removeView(content)
            noAnimView?.setMyDialogDismissListener(this)
            root.findViewById<ViewGroup>(R.id.main_content).addView(content)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setOnShowListener { animatedContent?.onShow() }
        // Posted before the window is attached, so it runs after the first layout and the content
        // already has its sizes.
        view.post { animatedContent?.playEnterAnimation() }
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * Runs on every return to the dialog, e.g. coming back from another app.
     */
    override fun onResume() {
        super.onResume()
        noAnimView?.onPostInflate()
    }

    override fun onDismiss() {
        if (closing) {
            return
        }
        closing = true
        val outAnim = animatedContent?.getOutAnim()
        if (outAnim == null) {
            dismissAllowingStateLoss()
            return
        }
        outAnim.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                dismissAllowingStateLoss()
            }
        })
        outAnim.start()
    }

    override fun onClose() {
        cancelListener?.onCancel()
        onDismiss()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        cancelListener?.onCancel()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDialogDismiss()
    }

    /**
     * Called when the dialog is closed by back or by the content's close button.
     */
    interface CancelListener {
        fun onCancel()
    }

    /**
     * Called once the dialog is gone, whichever way it was closed.
     */
    fun interface OnDialogDismissListener {
        fun onDialogDismiss()
    }

    /**
     * The content's part in showing and closing the dialog.
     */
    interface AnimatedContent {
        fun onShow() {}

        fun playEnterAnimation() {}

        /**
         * Played before the dialog closes; null closes at once.
         */
        fun getOutAnim(): Animator?
    }
}

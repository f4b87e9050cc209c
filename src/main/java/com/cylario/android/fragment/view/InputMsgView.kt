/*
 * Text-input content for a no-animation dialog, with a title, a cancel image and an OK button.
 * Callers set the title, initial text, length limit and validator before the view is attached,
 * because initViews reads those fields once at attach. While attached, the view is registered on
 * the default EventBus, so InputMsgDialogHelper events can show or hide its progress bar or close
 * it; detaching unregisters it. OK passes the current text to the validator and closes unless the
 * validator returns false.
 */
package com.cylario.android.fragment.view

import android.animation.Animator
import android.content.Context
import android.text.InputFilter
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.cylario.android.R
import com.cylario.android.bean.InputMsgDialogHelper
import app.util.ProgressHelper
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class InputMsgView(context: Context) : BaseNoAnimView(context) {

    private var inputListener: OnInputOkListener? = null
    private var maxLength = 999
    private var initMsg = ""
    private var titleName = "简介"

    override fun getOutAnim(): Animator? {
        return null
    }

    override fun onShow() {
    }

    /**
     * Separate from the base class's private cache; this override and clearViews use only this
     * map.
     */
    private val views: MutableMap<Int, View> = mutableMapOf()

    override fun clearViews() {
        views.clear()
    }

    override fun findCachedView(findId: Int): View? {
        var view = views[findId]
        if (view == null) {
            view = findViewById(findId)
            if (view != null) {
                views[findId] = view
            }
        }
        return view
    }

    override fun isCancelable(): Boolean {
        return true
    }

    override fun onButtonClick(view: View?) {
        when (view?.id) {
            R.id.img_cancel -> commonListener?.onDismiss()
            R.id.btn_ok -> {
                val content = (findCachedView(R.id.et_input) as EditText).text.toString()
                // With no listener the left side is null, which is not false, so the dialog
                // closes; with a listener, only validate returning false keeps it open.
                if (inputListener?.validate(content) != false) {
                    dismissDialog()
                }
            }
        }
    }

    override fun loadData() {

    }

    override fun initViews() {
        // Paired with the unregister in releaseResources; EventBus throws if this object is
        // registered twice, so each attach relies on an earlier detach.
        EventBus.getDefault().register(this)

        (findCachedView(R.id.et_input) as EditText).run {
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            // setText goes through the filter installed just above, so an initial message longer
            // than maxLength is cut to that length.
            setText(initMsg)
            // Puts the cursor after the last character.
            setSelection(text.length)
        }
        (findCachedView(R.id.tv_title) as TextView).run {
            text = titleName
        }

        (findCachedView(R.id.img_cancel) as ImageView).setOnClickListener(this)
        (findCachedView(R.id.btn_ok) as Button).setOnClickListener(this)

    }

    override fun releaseResources() {
        EventBus.getDefault().unregister(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_input_msg
    }

    fun dismissDialog() {
        commonListener?.onDismiss()
    }

    fun setInitMsg(initMsg: String) {
        this.initMsg = initMsg
    }

    fun setMsgLengthFilter(length: Int) {
        maxLength = length
    }

    fun setOnInPutMsgIsOkListener(listener: OnInputOkListener?) {
        inputListener = listener
    }

    fun setTitleName(titleName: String) {
        this.titleName = titleName
    }

    enum class ProgressState {
        SHOW_PROGRESS, HIDE_PROGRESS, DISMISS
    }

    @Subscribe
    fun showProgressDialog(helper: InputMsgDialogHelper) {
        when (helper.event) {
            ProgressState.SHOW_PROGRESS -> {
                ProgressHelper.showView(findCachedView(R.id.progress) as ProgressBar)
            }
            ProgressState.HIDE_PROGRESS -> {
                ProgressHelper.hideView(findCachedView(R.id.progress) as ProgressBar)
            }
            ProgressState.DISMISS -> {
                commonListener?.onDismiss()
            }
        }
    }


    /**
     * validate defaults to true, so an implementation that does not override it accepts any text,
     * including empty text.
     */
    interface OnInputOkListener {
        fun validate(msg: String): Boolean {
            return true
        }
    }

}

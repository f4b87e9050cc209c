/*
 * Shows an empty-state layout, inflated from layout_common_listview_warm and added as a child that
 * fills this view, with an extra button whose taps are reported to an OnExtraClickListener
 * together with a NoDataType.
 */
package com.cylario.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cylario.android.R
import app.util.ProgressHelper

class NoDataWarmView constructor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private var dataType: NoDataType? = null

    /**
     * Each read builds a new match-parent FrameLayout.LayoutParams, suited to placing this view
     * inside a FrameLayout.
     */
    val myLayoutParams: FrameLayout.LayoutParams
        get() {
            return FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

    enum class NoDataType {
        MSG,
        MY_COMMENT,
        SEARCH,
        LIKE,
        NETWORK,
        COLLECT,
        ALLEY_COMMENT,
        ARTICLE_COMMENT,
        ARTICLE_COMMENT_REPLY,
        ALLEY_ARTICLE,
        ALLEY_ARTICLE_OTHER,
        ALLEY_NO_FOCUS,
        READ,
        FOCUS,
        FANS,
        DYNAMIC,
        DYNAMIC_OTHER;
    }

    private var tv_info_null1: TextView? = null
    private var img_null: ImageView? = null
    private var context: Context? = null
    private var btn_extra: Button? = null

    constructor(context: Context) : this(context, null)

    init {
        this.context = context
        // Inflating with a null root leaves the view without layout params, so match-parent params
        // are set before addView.
        val v = LayoutInflater.from(context)
            .inflate(
                R.layout.layout_common_listview_warm,
                null, false
            )
        img_null = v.findViewById(R.id.img_null)
        tv_info_null1 = v.findViewById(R.id.tv_null_info1)
        btn_extra = v.findViewById(R.id.btn_extra)
        // For every type except ALLEY_ARTICLE the button is first passed to
        // ProgressHelper.showView; the listener is then told the current dataType, which may be
        // null, and nothing more happens if no listener is set.
        btn_extra?.setOnClickListener {
            if (dataType != NoDataType.ALLEY_ARTICLE) {
                ProgressHelper.showView(btn_extra)
            }
            extraClickListener?.onExtraClick(dataType)
        }
        v.layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        addView(v)
    }

    fun setOnExtraClickListener(listener: OnExtraClickListener?) {
        extraClickListener = listener
    }

    interface OnExtraClickListener {
        fun onExtraClick(type: NoDataType?)
    }

    /**
     * Declared after init, this initializer runs after the init block, so an assignment made in
     * init would be reset to null; the click lambda reads it only at tap time.
     */
    private var extraClickListener: OnExtraClickListener? = null

}

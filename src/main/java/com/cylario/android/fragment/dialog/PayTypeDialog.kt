/*
 * A bottom-sheet for choosing between two payment rows. It attaches a click listener supplied by
 * the caller to both rows and handles no clicks itself. The listener is read only in onCreateView,
 * so it must be set before the view is created. A listener set later never reaches the rows. The
 * caller tells the two choices apart by the clicked view's id.
 */
package com.cylario.android.fragment.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.cylario.android.R
import com.cylario.android.fragment.dialog.base.BaseBottomSheetDialogFragment
import com.gyf.immersionbar.ImmersionBar

class PayTypeDialog : BaseBottomSheetDialogFragment() {

    override fun handleClick(v: View?) {

    }

    private lateinit var payTypeView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialog_paytype)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with the container but without attaching lets the root take layout params from
        // the bottom-sheet container.
        payTypeView = LayoutInflater.from(context).inflate(R.layout.layout_pay_type, container, false)
        linAliPay = payTypeView.findViewById(R.id.lin_ali_pay)
        linWechatPay = payTypeView.findViewById(R.id.lin_wechat_pay)
        linAliPay.setOnClickListener(clickListener)
        linWechatPay.setOnClickListener(clickListener)
        return payTypeView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets a white navigation bar, lets the layout adjust for the keyboard, and enables
        // automatic dark-mode handling.
        ImmersionBar.with(this).navigationBarColorInt(Color.WHITE).keyboardEnable(true).autoDarkModeEnable(true).init()
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun initListeners() {

    }

    private lateinit var linAliPay: LinearLayout
    private lateinit var linWechatPay: LinearLayout
    /**
     * When this stays null, both rows are left without a click listener.
     */
    private var clickListener: View.OnClickListener? = null
    fun setClickListener(_choiceClickListener: View.OnClickListener?) {
        clickListener = _choiceClickListener
    }
}

/*
 * A bottom-sheet dialog for typing a report that keeps the draft in shared preferences, keyed by
 * bulletId. The draft is restored into the input in onViewCreated and saved back in onDestroyView,
 * so setBulletId must be called before the dialog is shown. Tapping OK posts the text as a
 * ReportMsg on the default EventBus and dismisses the dialog. The soft keyboard is toggled shortly
 * after each resume.
 */
package com.cylario.android.fragment.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import app.util.SpUtil
import com.cylario.android.R
import com.cylario.android.bean.ReportMsg
import com.cylario.android.fragment.dialog.base.BaseBottomSheetDialogFragment
import com.gyf.immersionbar.ImmersionBar
import org.greenrobot.eventbus.EventBus

class EditReportDialog : BaseBottomSheetDialogFragment() {

    private lateinit var tvOk: TextView
    private lateinit var etInputReport: EditText
    /**
     * Also serves as the preference key for the draft text.
     */
    private var bulletId: String = ""

    override fun handleClick(v: View?) {
        when (v?.id) {
            R.id.tv_ok -> {
                val reportText = etInputReport.text.toString()
                EventBus.getDefault().post(ReportMsg(reportText))
                // onDestroyView still runs after this dismissal and saves the current text, so the
                // report just sent also stays stored as the draft for this bulletId.
                dismissAllowingStateLoss()
            }
        }
    }

    private lateinit var editReportView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.MyDialog_notFull)
    }

    fun initViews() {
        etInputReport = editReportView.findViewById(R.id.et_input_report)
        // Focus goes to the input so the keyboard toggled in onResume has a field to type into.
        etInputReport.requestFocus()
        etInputReport.isFocusableInTouchMode = true
        tvOk = editReportView.findViewById(R.id.tv_ok)
        tvOk.setOnClickListener(this)
    }

    companion object {
        fun showKeyboard(_dialog: EditReportDialog) {
            _dialog.apply {
                // toggleSoftInput flips the keyboard's current visibility instead of forcing it
                // open.
                val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm?.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // initViews looks up children in editReportView, so the view must be assigned before that
        // call. Inflating with a null parent means the root's layout params are not applied.
        editReportView = LayoutInflater.from(context).inflate(R.layout.layout_edit_report, null)
        initViews()
        return editReportView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Depends on initViews having set etInputReport, which holds because onCreateView runs
        // before this.
        val showText = etInputReport.text.toString()
        SpUtil.initAndGet(context)?.put(bulletId, showText)
    }

    override fun onResume() {
        super.onResume()
        // The 50 ms delay moves the keyboard toggle after the resume call, when the dialog's
        // window is in place.
        Handler().postDelayed({showKeyboard(this)},50)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this)
            .statusBarDarkFont(true, 0.2f)
            .navigationBarColorInt(Color.WHITE)
            .keyboardEnable(true)
            .autoDarkModeEnable(true).
            init()

        dialog?.setCanceledOnTouchOutside(true)
        // The stored value must be a String. A missing key gives an empty draft, and the cursor is
        // placed at the end of the restored text.
        val savedText = SpUtil.initAndGet(context)?.get(bulletId, "") as String
        etInputReport.setText(savedText)
        etInputReport.setSelection(savedText.length)
    }

    fun setBulletId(_id: String) {
        bulletId = _id
    }

}

/*
 * Edits three profile fields (nickname, gender and Alipay account) through dialogs that all end in
 * updateUserInfo. That method sends the one changed field to AppConstants.apiClient and leaves the
 * other two empty. The two text dialogs post InputMsgDialogHelper progress states on EventBus. On
 * success, setUserInfoLiveData carries the response tagged with which field changed and its new
 * value; on error it carries null.
 */
package com.cylario.android.vm

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.LinearLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constant.AppConstants
import app.util.ToastHelper
import com.cylario.android.bean.InputMsgDialogHelper
import com.cylario.android.bean.ResultForSetUserInfo
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.fragment.view.InputMsgView
import com.kongzue.dialogx.dialogs.MessageDialog
import com.kongzue.dialogx.dialogs.WaitDialog
import com.kongzue.dialogx.util.TextInfo
import app.callback.ResultCallback
import org.greenrobot.eventbus.EventBus

class UserInfoVm : ViewModel() {

    val setUserInfoLiveData by lazy {
        MutableLiveData<ResultForSetUserInfo>()
    }


    fun showNicknameDialog(context: Context, defaultName: String, fragmentManager: FragmentManager) {
        val inputMsgDialog = CommonNoAnimDialog()
        val inputMsgView = InputMsgView(context)
        // Input is capped at 24 characters, and the Alipay account dialog uses the same limit.
        inputMsgView.setMsgLengthFilter(24)
        inputMsgView.setInitMsg(defaultName)
        inputMsgView.setTitleName("昵称")
        inputMsgView.setOnInPutMsgIsOkListener(object : InputMsgView.OnInputOkListener {
            override fun validate(msg: String): Boolean {
                // Trimming runs first, so leading and trailing newlines are dropped before inner
                // ones become spaces; for example, "Tom", newline, "Lee", newline becomes "Tom
                // Lee".
                val s = msg.trim().replace("\n", " ")
                // If the text is empty after trimming, the method shows a toast, posts no event
                // and returns false.
                if (TextUtils.isEmpty(s)) {
                    ToastHelper.showToast(context, "昵称不能为空")
                    return false
                }
                // An unchanged value sends no request, posts DISMISS and is the only path that
                // returns true.
                if (defaultName == s) {
                    EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.DISMISS))
                    return true
                }
                // A changed nickname posts SHOW_PROGRESS before the request and returns false; the
                // result arrives only through setUserInfoLiveData.
                EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.SHOW_PROGRESS))
                updateUserInfo(s, "", "")
                return false
            }
        })
        inputMsgDialog.setContentView(inputMsgView)
        // Both input dialogs use the same tag, "InputMsgDialog", in the given FragmentManager.
        inputMsgDialog.show(fragmentManager, "InputMsgDialog")
    }

    /**
     * currentGender is the gender already set. Picking "男" sends "1", picking "女" sends "2", and
     * picking the current one sends nothing.
     */
    fun showGenderDialog(currentGender: Int) {
        MessageDialog.show("", "请选择你的性别", "男", "取消", "女")
            .setMessageTextInfo(TextInfo().setFontSize(20))
            .setOkButtonClickListener { _, _ ->
                if (currentGender != 1) {
                    // The wait dialog is shown only when a request is actually sent.
                    WaitDialog.show("请稍后")
                    updateUserInfo("", "1", "")
                }
                false
            }
            .setOtherButton { _, _ ->
                if (currentGender != 2) {
                    WaitDialog.show("请稍后")
                    updateUserInfo("", "2", "")
                }
                false
            }
            .setButtonOrientation(LinearLayout.VERTICAL)
    }

    fun showAliAccountDialog(context: Context, defaultAliAccount: String, fragmentManager: FragmentManager) {
        val inputMsgDialog = CommonNoAnimDialog()
        val inputMsgView = InputMsgView(context)
        inputMsgView.setMsgLengthFilter(24)
        inputMsgView.setInitMsg(defaultAliAccount)
        inputMsgView.setTitleName("支付宝账户")
        inputMsgView.setOnInPutMsgIsOkListener(object : InputMsgView.OnInputOkListener {
            override fun validate(msg: String): Boolean {
                // This uses the same cleanup, empty check and unchanged-value shortcut as the
                // nickname dialog, with the account passed as the third argument.
                val s = msg.trim().replace("\n", " ")
                if (TextUtils.isEmpty(s)) {
                    ToastHelper.showToast(context, "账户不能为空")
                    return false
                }
                if (defaultAliAccount == s) {
                    EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.DISMISS))
                    return true
                }
                EventBus.getDefault().post(InputMsgDialogHelper(InputMsgView.ProgressState.SHOW_PROGRESS))
                updateUserInfo("", "", s)
                return false
            }
        })
        inputMsgDialog.setContentView(inputMsgView)
        inputMsgDialog.show(fragmentManager, "InputMsgDialog")
    }

    /**
     * Callers pass one non-empty argument and empty strings for the rest. onSuccess reports the
     * first non-empty one in the order nickname, sex, account, so if several are given only the
     * first is tagged.
     */
    fun updateUserInfo(nickName: String, sex: String, aliAccount: String) {
        AppConstants.apiClient?.setUserInfo(
            nickName,
            sex,
            aliAccount,
            object : ResultCallback<ResultForSetUserInfo> {
                override fun onError(msg: String) {
                    // Null tells the observer the update failed; which field was attempted is not
                    // recorded.
                    setUserInfoLiveData.value = null
                }

                override fun onSuccess(info: ResultForSetUserInfo) {
                    // Item changed: 0 nickname, 1 sex, 2 Alipay account, -1 none
                    var index = -1
                    if (!TextUtils.isEmpty(nickName)) {
                        index = 0
                        info.setItemValue(nickName)
                    } else if (!TextUtils.isEmpty(sex)) {
                        index = 1
                        info.setItemValue(sex)
                    } else if (!TextUtils.isEmpty(aliAccount)) {
                        index = 2
                        info.setItemValue(aliAccount)
                    }
                    info.setItem(index)
                    setUserInfoLiveData.value = info
                }

                override fun onComplete() {
                    Log.e("complete", "**********************************")
                }
            })
    }
}

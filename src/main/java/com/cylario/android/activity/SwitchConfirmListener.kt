/*
 * Confirming the notification prompt closes the dialog, opens the system notification settings and
 * sets pendingPushPermission so SettingActivity.onResume matches the switch to the real
 * permission.
 */
package com.cylario.android.activity

import app.util.AccountManager
import app.warm.CommonWarmView
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog

class SwitchConfirmListener(
    private val dialog: CommonNoAnimDialog?,
    private val activity: SettingActivity
    ) : CommonWarmView.OnConfirmListener {
    override fun onConfirm(mode: CommonWarmView.ButtonType) {
        dialog?.dismissAllowingStateLoss()
        AccountManager.openNotificationSettings(activity)
        activity.pendingPushPermission = true
    }
}

/*
 * Cancelling the notification prompt raises ignoreSwitchChange, turns SettingActivity's push
 * switch back off and saves pushStatus as false.
 */
package com.cylario.android.activity

import android.util.Log
import app.util.SpUtil
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog

class SwitchCancelListener(private val activity: SettingActivity): CommonNoAnimDialog.CancelListener {
    override fun onCancel() {
        Log.e("jskldjsldjfksd","2")
        activity.ignoreSwitchChange = true
        activity.pushSwitch?.setChecked(false)
        SpUtil.initAndGet(activity)?.put("pushStatus", false)
    }
}

/*
 * Receives vivo push callbacks; both overrides run the superclass handling first and then only log
 * the clicked notification message or the new registration id under the VivoHelper tag.
 */
package com.cylario.android.push.vivo

import android.content.Context
import android.util.Log
import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver

class PushMessageReceiverImpl : OpenClientPushMessageReceiver() {

    override fun onNotificationMessageClicked(
        context: Context?,
        message: UPSNotificationMessage?
    ) {
        super.onNotificationMessageClicked(context, message)
        Log.e("VivoHelper", "onNotificationMessageClicked:" + message)
    }

    override fun onReceiveRegId(context: Context?, regId: String?) {
        super.onReceiveRegId(context, regId)
        Log.e("VivoHelper", "onReceiveRegId:" + regId)
    }
}

/*
 * Receives Huawei push callbacks: incoming messages are only logged, while a new device token is
 * stored in AppConstants.deviceToken and then announced through an UpdateDeviceToken event on the
 * default EventBus.
 */
package com.cylario.android.push.huawei

import android.os.Bundle
import android.util.Log
import com.cylario.android.bean.UpdateDeviceToken
import com.huawei.hms.push.HmsMessageService
import com.huawei.hms.push.RemoteMessage
import app.constant.AppConstants
import org.greenrobot.eventbus.EventBus

class DemoHmsMessageService : HmsMessageService() {

    private val tag = "DemoHmsMessageService"


    override fun onMessageReceived(message: RemoteMessage?) {
        super.onMessageReceived(message)
        Log.e(tag, "onMessageReceived->" + message)
    }

    override fun onNewToken(token: String?, bundle: Bundle?) {
        super.onNewToken(token, bundle)
        Log.e(tag, "onNewToken->" + token + " ," + bundle)
        // A null token is saved as "". It is saved before UpdateDeviceToken is passed to
        // EventBus.getDefault().post.
        AppConstants.deviceToken = token ?: ""
        // Because the assignment comes first, a subscriber that reads AppConstants.deviceToken on
        // this event finds the new value.
        EventBus.getDefault().post(UpdateDeviceToken())
    }

}

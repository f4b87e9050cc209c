/*
 * Receives HeyTap data messages through the compatible callback service and passes each one to the
 * superclass without further handling.
 */
package com.cylario.android.push.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

class MyCompatibleDataMessageCallbackService : CompatibleDataMessageCallbackService() {

    override fun processMessage(context: Context?, message: DataMessage?) {
        super.processMessage(context, message)
    }
}

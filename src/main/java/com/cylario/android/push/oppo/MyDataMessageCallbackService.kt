/*
 * Receives HeyTap data messages and hands each one straight to the superclass, adding no handling
 * of its own.
 */
package com.cylario.android.push.oppo

import android.content.Context
import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.DataMessageCallbackService

class MyDataMessageCallbackService : DataMessageCallbackService() {

    override fun processMessage(context: Context?, message: DataMessage?) {
        super.processMessage(context, message)
    }
}

// Stand-in for OPPO HeyTap push (com.heytap.msp.push, not served): the data-message service base
// class, carrying only the callback the app overrides. Nothing delivers pushes here.
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {
    public void processMessage(Context context, DataMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

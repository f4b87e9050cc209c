// Stand-in for vivo push (com.vivo.push, not served): the push on/off switch. There is no push
// service here; the switch is remembered and the listener told state 0 (done).
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;
    private boolean pushOn = true;

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void turnOnPush(IPushActionListener listener) {
        pushOn = true;
        if (listener != null) listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        pushOn = false;
        if (listener != null) listener.onStateChanged(0);
    }
}

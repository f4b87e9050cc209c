// Stand-in for Xiaomi MiPush (com.xiaomi.mipush.sdk, not served): the push on/off switch. There
// is no push service here; the switch is only remembered.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static boolean pushOn = true;

    public static void enablePush(Context context) {
        pushOn = true;
    }

    public static void disablePush(Context context) {
        pushOn = false;
    }
}

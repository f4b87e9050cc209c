// Stand-in for OPPO HeyTap push (com.heytap.msp.push, not served): pausing and resuming push.
// There is no push service here; the state is only remembered.
package com.heytap.msp.push;

public class HeytapPushManager {
    private static boolean paused;

    public static void pausePush() {
        paused = true;
    }

    public static void resumePush() {
        paused = false;
    }
}

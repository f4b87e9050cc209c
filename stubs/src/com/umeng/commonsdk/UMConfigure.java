// Stand-in for the Umeng common SDK's UMConfigure (analytics; the real SDK fails bytecode
// verification under Robolectric and reports to Umeng's servers): set-up calls that record nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}

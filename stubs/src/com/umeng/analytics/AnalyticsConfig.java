// Stand-in for the Umeng analytics SDK's AnalyticsConfig (see UMConfigure): this build is
// distributed through no store channel, so there is none to report.
package com.umeng.analytics;

import android.content.Context;

public class AnalyticsConfig {
    public static String getChannel(Context context) {
        return null;
    }
}

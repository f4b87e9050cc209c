// Stand-in for the Umeng analytics SDK's MobclickAgent (see UMConfigure): no page is collected.
package com.umeng.analytics;

public class MobclickAgent {
    public enum PageMode { AUTO }

    public static void setPageCollectionMode(PageMode mode) {
    }
}

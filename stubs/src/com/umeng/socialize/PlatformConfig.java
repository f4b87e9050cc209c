// Stand-in for the Umeng share SDK (com.umeng.socialize, not served): the platforms' app keys and
// file-provider authorities, kept for the share stand-in.
package com.umeng.socialize;

public class PlatformConfig {
    static String qqAppId, qqAppKey, qqFileProvider;
    static String weixinAppId, weixinSecret, wxFileProvider;

    public static void setQQZone(String appId, String appKey) {
        qqAppId = appId;
        qqAppKey = appKey;
    }

    public static void setQQFileProvider(String authority) {
        qqFileProvider = authority;
    }

    public static void setWeixin(String appId, String secret) {
        weixinAppId = appId;
        weixinSecret = secret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}

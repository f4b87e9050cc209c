// Stand-in for the QQ open SDK (com.tencent.tauth, not served): only the privacy-consent switch
// the app sets once the user has agreed.
package com.tencent.tauth;

public class Tencent {
    private static boolean permissionGranted;

    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
    }
}

/*
 * Reads and records the user's privacy-policy consent through SpUtil. saveLaunchSettings marks the
 * policy as agreed, sets launchFirst to false and stores 56 under lastVersionCode.
 */
package app.util

import com.cylario.android.activity.MyApplication

object PrivacyPolicyHelper {
    fun isPrivacyPolicyAgreed(): Boolean {
        return SpUtil.initAndGet(MyApplication.getCurrentActivity())?.get("isAgreeThePrivacyPolicy", false) as Boolean
    }

    fun saveLaunchSettings() {
        val currentVersionCode = 56
        SpUtil.initAndGet(MyApplication.getCurrentActivity())?.put("lastVersionCode", currentVersionCode)
        SpUtil.initAndGet(MyApplication.getCurrentActivity())?.put("isAgreeThePrivacyPolicy", true)
        SpUtil.initAndGet(MyApplication.getCurrentActivity())?.put("launchFirst", false)
        SpUtil.initAndGet(MyApplication.getCurrentActivity())?.put("lastVersionCode", currentVersionCode)
    }
}

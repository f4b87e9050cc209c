/*
 * Keeps the signed-in user's token, id, login type and profile in the SpUtil key-value store, and
 * works out login and VIP state from them. The profile is stored as Gson JSON under a key built
 * from the user id, "userInfo_<id>". Because of that, every profile read looks up "userId" first
 * and then that key, and a profile can only be read after saveUserInfo has stored it. logout
 * blanks both keys, then asks the share SDK to drop the QQ or WeChat authorization chosen by the
 * stored login type.
 */
package app.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.cylario.android.activity.LoginActivity
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.ResultForUserInfo
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import java.text.SimpleDateFormat
import java.util.Date

/**
 * 用户管理工具类
 * 包含Token、用户信息、会员状态管理
 */
object UserManager {

    /**
     * 保存Token
     */
    fun saveToken(context: Context, token: String) {

        SpUtil.initAndGet(context)?.put("token", token)
    }

    /**
     * 获取Token
     */
    fun getToken(context: Context): String {
        return SpUtil.initAndGet(context)?.get("token", "") as String
    }

    /**
     * 保存用户ID和用户信息
     */
    fun saveUserInfo(context: Context, userInfo: ResultForUserInfo.DataBean?) {
        if (userInfo == null) {
            return
        }
        val uid = userInfo.id.toString()
        if (TextUtils.isEmpty(uid)) {
            return
        }
        // "userId" is written before the profile, and the profile key carries that id, so each
        // user's profile stays under its own key and switching users leaves earlier profiles in
        // the store.
        SpUtil.initAndGet(context)?.put("userId", uid)
        val str =Gson().toJson(userInfo)
        SpUtil.initAndGet(context)?.put("userInfo_$uid", str)
    }

    fun getUserInfo(context: Context): ResultForUserInfo.DataBean? {
        val uid = getUserId(context)
        if (TextUtils.isEmpty(uid)) {
            return null
        }
        // An empty string and JSON that Gson can't parse both end in a null result; the parse
        // error is only logged.
        val userJson = SpUtil.initAndGet(context)?.get("userInfo_$uid", "") as String
        var bean: ResultForUserInfo.DataBean? = null
        if (!TextUtils.isEmpty(userJson)) {
            try {
                bean = Gson().fromJson(
                    userJson,
                    ResultForUserInfo.DataBean::class.java
                )
            } catch (e: Exception) {
                Log.e("UserModle 类型转换错误", e.toString())
            }
        }
        Log.e("UserModle:getUserInfo", "$uid ,bean =${bean?.nickname}")
        return bean
    }

    fun getUserId(context: Context): String {
        return SpUtil.initAndGet(context)?.get("userId", "") as String
    }

    /**
     * 保存登录方式
     */
    fun saveLoginType(context: Context, loginType: String) {
        SpUtil.initAndGet(context)?.put("loginType", loginType)
    }

    fun getLoginType(context: Context): String {
        // With nothing stored, the login type reads as "qq".
        return SpUtil.initAndGet(context)?.get("loginType", "qq") as String
    }


    /**
     * 判断是否已登录
     */
    fun isLoggedIn(context: Context): Boolean {
        val uid = getUserId(context)
        // Logged in means only that a non-empty "userId" is stored; the token isn't looked at.
        return !TextUtils.isEmpty(uid)
    }


    /**
     * 判断是否是VIP
     */
    fun isVip(context: Context): Boolean {
        val bean = getUserInfo(context)
        // Uses the stored flag only; isVipActive below checks the expiry string instead.
        return bean != null && bean.isIs_vip
    }

    /**
     * 获取VIP到期时间
     */
    fun getVipExpiredAt(context: Context): String {
        val bean = getUserInfo(context)
        return bean?.vip_expired_at ?: ""
    }

    /**
     * 更新会员状态
     */
    fun updateVipStatus(context: Context, isVip: Boolean, vipExpiredAt: String) {
        // When no profile is stored, nothing is written. Otherwise the changed bean goes back
        // through saveUserInfo, which also rewrites "userId" from the bean's id.
        val bean = getUserInfo(context)
        if (bean != null) {
            bean.setIs_vip(isVip)
            bean.vip_expired_at = vipExpiredAt
            saveUserInfo(context,bean)
        }
    }

    /**
     * 清除用户数据（退出登录）
     */
    fun logout(context: Context) {
        // The id is read before "userId" is blanked, so the matching profile key can still be
        // built.
        val uid = getUserId(context)
        SpUtil.initAndGet(context)?.put("userId", "")
        SpUtil.initAndGet(context)?.put("userInfo_$uid", "")
        val loginType=getLoginType(context)
        // Any stored type other than "qq" maps to WeChat.
        val midia=if (loginType=="qq"){
            SHARE_MEDIA.QQ
        }else{
            SHARE_MEDIA.WEIXIN
        }
        UMShareAPI.get(context).deleteOauth(MyApplication.getCurrentActivity(), midia, OauthDeleteListener())
    }

    /**
     * Every callback is empty, so the result of the authorization removal goes nowhere.
     */
    class OauthDeleteListener : UMAuthListener{
        override fun onStart(media: SHARE_MEDIA?) {
        }

        override fun onComplete(
            media: SHARE_MEDIA?,
            action: Int,
            data: MutableMap<String, String>?
        ) {
        }

        override fun onError(
            media: SHARE_MEDIA?,
            action: Int,
            error: Throwable?
        ) {
        }

        override fun onCancel(
            media: SHARE_MEDIA?,
            action: Int
        ) {
        }

    }

    /**
     * 跳转登录页
     */
    fun goToLogin() {
        val intent = Intent(MyApplication.getCurrentActivity(), LoginActivity::class.java)
        MyApplication.getCurrentActivity().startActivity(intent)
    }

    /**
     * 判断VIP到期时间是否有效
     */
    fun isVipActive(context: Context): Boolean {
        val bean = getUserInfo(context)
        if (bean == null) {
            return false
        }
        // 到期时间为空或为全零时视为无效
        val expiredAt = bean.vip_expired_at
        // Only the form of the string is checked; the date is never compared with the current time
        // here.
        return !TextUtils.isEmpty(expiredAt) && expiredAt != "0000-00-00 00:00:00"
    }

    fun getTodayDate(): String {
        // Pattern "yyyy-MM-dd" in the device's default time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(Date())
    }


}

/*
 * Runs third-party login in two steps. loginByThirdParty asks the Umeng share API for the user's
 * WeChat or QQ profile and publishes it as a UserLoginInfoBean on loginInfoEvent. The caller then
 * passes those details to registerThirdParty or loginByOauth, which both report through the shared
 * loginCallback into loginResultEvent. A null value on either event means cancellation or failure.
 */
package com.cylario.android.vm

import android.app.Activity
import android.util.Log
import app.constant.AppConstants
import app.util.UserManager
import com.cylario.android.bean.ResultForLogin
import com.cylario.android.bean.UserLoginInfoBean
import com.cylario.android.vm.model.BaseViewModel
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import app.callback.ResultCallback

class LoginVm : BaseViewModel<Any>() {

    /**
     * 三方登录相关
     * */       //平台信息
    val loginInfoEvent: SingleLiveEvent<UserLoginInfoBean> by lazy {
        SingleLiveEvent<UserLoginInfoBean>()
    }

    //登录结果
    val loginResultEvent: SingleLiveEvent<ResultForLogin> by lazy {
        SingleLiveEvent<ResultForLogin>()
    }

    /**
     * Only a stored login type equal to "wechat" selects WeChat; any other value, including null,
     * falls through to QQ.
     */
    fun loginByThirdParty(activity: Activity) {
        //获取授权和用户信息
        val platform: SHARE_MEDIA?
        if (UserManager.getLoginType(activity) == "wechat") {
            platform = SHARE_MEDIA.WEIXIN
        } else {
            platform = SHARE_MEDIA.QQ
        }
        UMShareAPI.get(activity).getPlatformInfo(activity, platform, object : UMAuthListener {
            override fun onStart(platform: SHARE_MEDIA) {
                Log.e("Authorize onStart", platform.toString())
            }

            override fun onComplete(platform: SHARE_MEDIA, _action: Int, _data: Map<String, String>) {
                Log.e("Authorize onComplete", platform.toString() + " _action:" + _action + " _data:" + _data.keys)
                // Keys missing from the platform map give null fields, because a Kotlin map lookup
                // returns null for an absent key.
                var bean: UserLoginInfoBean = UserLoginInfoBean()
                // The platform's uid value is stored in the unionid field.
                bean.unionid = _data["uid"]
                bean.screen_name = _data["name"]
                bean.gender = _data["gender"]
                bean.profile_image_url = _data["iconurl"]
                bean.accessToken = _data["accessToken"]
                loginInfoEvent?.value = bean
            }

            override fun onCancel(platform: SHARE_MEDIA, _action: Int) {
                Log.e("Authorize onCancel", platform.toString() + " _action:" + _action)
                // Cancel and error both publish null, so observers cannot tell them apart from the
                // event value alone.
                loginInfoEvent?.value = null
            }

            override fun onError(platform: SHARE_MEDIA, _action: Int, t: Throwable) {
                Log.e("Authorize onError", platform.toString() + " _action:" + _action + " _Throwable:" + t)
                loginInfoEvent?.value = null
            }
        })

    }

    /**
     * 第三方注册
     * 返回结果
     * */
    fun registerThirdParty(nick_name: String, head_img: String, qq_id: String) {
        // Both login requests share loginCallback, so whichever finishes last sets the value that
        // loginResultEvent holds.
        AppConstants.apiClient?.loginWithQq(nick_name, head_img, qq_id, loginCallback)
    }


    fun loginByOauth(accessToken: String, unionid: String) {
        AppConstants.apiClient?.loginWithWechat(accessToken, unionid, loginCallback)
    }

    /**
     * Kept as a single property so both login paths publish to loginResultEvent in the same way:
     * the result object on success, null on error.
     */
    val loginCallback: ResultCallback<ResultForLogin> = object : ResultCallback<ResultForLogin> {
        override fun onError(msg: String) {
            Log.e("getLoginCode", msg)
            loginResultEvent?.value = null
        }

        override fun onSuccess(mData: ResultForLogin) {
            loginResultEvent?.value = mData
        }

        override fun onComplete() {
            Log.e("complete", "**********************************")
        }
    }
}

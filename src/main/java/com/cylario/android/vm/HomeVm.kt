/*
 * Fetches home-screen data through AppConstants.apiClient and shows two kinds of modal dialog.
 * Story, config and update results are pushed into lazily created SingleLiveEvent fields, with
 * null standing for failure. Teen-mode use time and user info are announced on the default
 * EventBus instead. The dialog field is the only mutable state: showYoungModeDialog fills it and
 * refuses to run again until dismissDialog clears it, while showBuyDialog builds a separate dialog
 * that never touches that field.
 */
package com.cylario.android.vm

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.fragment.app.FragmentManager
import app.constant.AppConstants
import app.util.SpUtil
import app.util.TeenModeManager
import app.warm.CommonWarmView
import com.cylario.android.R
import com.cylario.android.activity.MyApplication
import com.cylario.android.activity.teenmode.TeenModeSetPassworkActivity
import com.cylario.android.bean.ResultForCommonRsp
import com.cylario.android.bean.ResultForConfig
import com.cylario.android.bean.ResultForGetUpdateInfo
import com.cylario.android.bean.ResultForStory
import com.cylario.android.bean.ResultForTeenModeUseTime
import com.cylario.android.bean.ResultForUserInfo
import com.cylario.android.bean.ResultForUserInfos
import com.cylario.android.bean.TeenModeChange
import com.cylario.android.fragment.dialog.base.CommonNoAnimDialog
import com.cylario.android.fragment.view.BuyVipView
import com.cylario.android.vm.model.BaseViewModel
import app.callback.ResultCallback
import org.greenrobot.eventbus.EventBus

class HomeVm : BaseViewModel<Any>() {

    /**
     * 加载故事
     */
    val storyEvent: SingleLiveEvent<ResultForStory> by lazy {
        // Built on first access, so every observer and every fetchStory call share this one
        // instance.
        SingleLiveEvent<ResultForStory>()
    }
    /**
     * If AppConstants.apiClient is null, no callback runs and storyEvent is never set, so observers
     * get nothing at all.
     */
    fun fetchStory() {
        Log.e("storybena","in")
        AppConstants.apiClient?.getStory(object : ResultCallback<ResultForStory> {
            override fun onError(msg: String) {
                Log.e("storybena",msg)
                // Errors publish null, so observers must read a null value as a failed load rather
                // than keep waiting.
                storyEvent?.value = null
            }

            override fun onSuccess(mData: ResultForStory) {
                Log.e("storybena","mdidididi")
                storyEvent?.value = mData
            }

            override fun onComplete() {
            }
        })
        Log.e("storybena","end")
    }

    /**
     * 加载配置
     */

    val configEvent: SingleLiveEvent<ResultForConfig> by lazy {
        SingleLiveEvent<ResultForConfig>()
    }
    fun fetchConfig() {
        AppConstants.apiClient?.getConfig(object : ResultCallback<ResultForConfig> {
            override fun onError(msg: String) {
                Log.e("storybena","getConfig fail:"+msg)
                // Same contract as storyEvent: null means the config request failed.
                configEvent?.value = null
            }

            override fun onSuccess(mData: ResultForConfig) {
                configEvent?.value = mData
            }

            override fun onComplete() {
            }
        })
    }


    val updateEvent: SingleLiveEvent<ResultForGetUpdateInfo> by lazy {
        SingleLiveEvent<ResultForGetUpdateInfo>()
    }
    fun checkUpdate() {
        AppConstants.apiClient?.getUpdateInfo(object : ResultCallback<ResultForGetUpdateInfo> {
            override fun onError(msg: String) {
                Log.e("ksdkssssssssss", msg)
                // A null value tells observers the update check failed, as opposed to no callback
                // ever arriving.
                updateEvent?.value = null
            }

            override fun onSuccess(mData: ResultForGetUpdateInfo) {
                updateEvent?.value = mData
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })

    }
    /**
     * TeenModeChange(true) goes to EventBus.getDefault().post on both error and success, so callers always get a
     * follow-up. The stored use time is updated only on success.
     */
    fun queryTeenModeUseTime() {
        //查询青少年当前时间
        AppConstants.apiClient?.getTeenModeUseTime(object : ResultCallback<ResultForTeenModeUseTime> {
            override fun onError(msg: String) {
                Log.e("setPushStatus", msg)
                EventBus.getDefault().post(TeenModeChange(true))
            }

            override fun onSuccess(mData: ResultForTeenModeUseTime) {
                mData?.let {
                    // Only a response whose code equals 200001 overwrites the local use time; any
                    // other code skips the update but still reaches the post below.
                    if (it.code == 200001) {
                        // The current activity serves as the context for TeenModeManager here.
                        TeenModeManager.setTodayUseTimeFromServer(MyApplication.getCurrentActivity(), it.data.time)
                    }
                }
                EventBus.getDefault().post(TeenModeChange(true))
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }

    /**
     * The result goes to EventBus.getDefault().post wrapped in ResultForUserInfos, with null on error, instead of
     * through a LiveData on this ViewModel.
     */
    fun fetchUserInfo() {
        AppConstants.apiClient?.getUserInfo(object : ResultCallback<ResultForUserInfo> {
            override fun onError(msg: String) {
                // Listeners receive a wrapper holding null on error, so they must check its
                // payload instead of assuming a user is present.
                EventBus.getDefault().post(ResultForUserInfos(null))

            }

            override fun onSuccess(mData: ResultForUserInfo) {
                EventBus.getDefault().post(ResultForUserInfos(mData))
            }

            override fun onComplete() {
            }
        })
    }

    /**
     * Holds the teen-mode dialog while it is shown; while non-null, showYoungModeDialog returns
     * early, so a second copy never stacks on top.
     */
    var dialog: CommonNoAnimDialog? = null
    fun dismissDialog() {
        // Clearing the field after dismissing is what lets showYoungModeDialog build a new dialog
        // next time.
        dialog?.dismissAllowingStateLoss()
        dialog = null
    }

    fun uploadDeviceToken() {
        // The response is ignored; an error is only logged and nothing is retried or published.
        AppConstants.apiClient?.uploadDeviceToken(object : ResultCallback<ResultForCommonRsp> {
            override fun onError(msg: String) {
                Log.e("storybena","getConfig fail:"+msg)
            }

            override fun onSuccess(mData: ResultForCommonRsp) {
            }

            override fun onComplete() {
            }
        })
    }
    fun showYoungModeDialog() {
        // Nothing is shown unless teen mode is enabled for the current activity.
        if (!TeenModeManager.isTeenModeEnabled(MyApplication.getCurrentActivity())) {
            return
        }
        if (dialog != null) return
        // The tip text comes from the preference key young_expir_desc, with the built-in sentence
        // as the fallback when that key is absent.
        var desc = SpUtil.initAndGet(MyApplication.getCurrentActivity())?.get("young_expir_desc", "您当前处于青少年模式，每天使用时长不起过40 分钟，每日晚22时至次日早6时期间无法使用简讯，请您退出App，好好休息。")
        dialog = CommonNoAnimDialog()
        val commonWarm = CommonWarmView(MyApplication.getAppContext())
        commonWarm.setNormalTipsText(desc.toString())
        commonWarm.setBtnText("关闭青少年模式")
        commonWarm.disableBack()
        commonWarm.hideCloseButton()
        commonWarm.setOnComfirmListener(object : CommonWarmView.OnConfirmListener {
            override fun onConfirm(mode: CommonWarmView.ButtonType) {
                // Confirming opens TeenModeSetPassworkActivity from the current activity; the
                // dialog itself is not dismissed here and stays in the field.
                val intent = Intent(MyApplication.getCurrentActivity(),
                        TeenModeSetPassworkActivity::class.java)
                MyApplication.getCurrentActivity().startActivity(intent)
            }
        })

        dialog?.setContentView(commonWarm)
        // The dialog is attached to the current activity's support fragment manager, not to a
        // manager passed in by the caller.
        dialog?.show(MyApplication.getCurrentActivity().supportFragmentManager, "BindPhoneNumView")
    }




    fun showBuyDialog(context: Context,fragmentManager: FragmentManager){
        // A local dialog, separate from the dialog field, so the buy dialog is unaffected by
        // dismissDialog and by the teen-mode guard.
        val dialog: CommonNoAnimDialog = CommonNoAnimDialog()
        dialog.setContentView(BuyVipView(context));
        dialog.setThemeResId(R.style.MyDialog_notFull);
        dialog.show(fragmentManager, "showBuyDialog");
    }
}

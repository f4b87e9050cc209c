/*
 * Connects three settings requests (account deactivation, update info and privacy menu) from
 * AppConstants.apiClient to observers. Each fetch method passes a callback that writes the
 * response into its own event holder on success and null on error, so an observer treats null as
 * failure. Each holder is created lazily on first access, whether an observer subscribing or a
 * callback delivering a result gets there first. No method returns a value, and error messages are
 * either dropped or only logged.
 */
package com.cylario.android.vm

import android.util.Log
import app.constant.AppConstants
import com.cylario.android.bean.ResultForCommonRsp
import com.cylario.android.bean.ResultForGetUpdateInfo
import com.cylario.android.bean.ResultForPrivacyMenuData
import com.cylario.android.vm.model.BaseViewModel
import app.callback.ResultCallback

class SettingVm : BaseViewModel<Any>() {

    val commonRspLiveData by lazy {
        SingleLiveEvent<ResultForCommonRsp>()
    }


    val updateInfoLiveData by lazy {
        SingleLiveEvent<ResultForGetUpdateInfo>()
    }

    val privacyMenuLiveData by lazy {
        SingleLiveEvent<ResultForPrivacyMenuData>()
    }


    fun deactivateAccount() {
        // When AppConstants.apiClient is null, no request is made and no event is posted, so
        // observers see nothing at all.
        AppConstants.apiClient?.deactivateAccount(object : ResultCallback<ResultForCommonRsp>{
            override fun onError(msg: String) {
                commonRspLiveData.value = null
            }

            override fun onSuccess(info: ResultForCommonRsp) {
                commonRspLiveData.value = info
            }

            // Nothing happens on completion, so success and error are the only outcomes observers
            // can see.
            override fun onComplete() {
            }
        })
    }


    fun fetchUpdateInfo() {
        // As in deactivateAccount, a null client means no request is made and no event is posted.
        AppConstants.apiClient?.getUpdateInfo(object : ResultCallback<ResultForGetUpdateInfo>{
            override fun onError(msg: String) {
                Log.e("ksdkssssssssss", msg)
                updateInfoLiveData?.value = null
            }

            override fun onSuccess(info: ResultForGetUpdateInfo) {
                updateInfoLiveData?.value = info
            }

            override fun onComplete() {
                // Completion is only logged and posts nothing.
                Log.e("complete", "**********************************")
            }
        })
    }


    fun fetchPrivacyMenuData() {
        AppConstants.apiClient?.getPrivacyMenu(object : ResultCallback<ResultForPrivacyMenuData>{
            override fun onError(msg: String) {
                Log.e("ksdkssssssssss", msg)
                privacyMenuLiveData?.value = null
            }

            override fun onSuccess(info: ResultForPrivacyMenuData) {
                privacyMenuLiveData?.value = info
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }


}

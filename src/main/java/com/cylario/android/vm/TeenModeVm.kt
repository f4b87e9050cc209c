/*
 * Sends teen-mode password requests through AppConstants.apiClient and exposes each outcome
 * through a MutableLiveData. openTeenMode verifies a password and posts to setPasswordLiveData,
 * while resetPassword changes it and posts to resetPasswordLiveData. In both methods, success
 * posts the response, error posts null and completion only logs. If apiClient is null, nothing is
 * sent and neither LiveData changes.
 */
package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constant.AppConstants
import com.cylario.android.bean.ResultForCommonRsp
import app.callback.ResultCallback

class TeenModeVm : ViewModel() {

    val resetPasswordLiveData by lazy {
        MutableLiveData<ResultForCommonRsp>()
    }

    val setPasswordLiveData by lazy {
        MutableLiveData<ResultForCommonRsp>()
    }


    fun openTeenMode(password: String) {
        AppConstants.apiClient?.verifyPassword(password, object : ResultCallback<ResultForCommonRsp>{
            override fun onError(msg: String) {
                // The error message is discarded, so an observer cannot tell why verification
                // failed.
                setPasswordLiveData.value = null
            }

            override fun onSuccess(info: ResultForCommonRsp) {
                setPasswordLiveData.value = info
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }




    fun resetPassword(password: String) {
        AppConstants.apiClient?.changePassword(password, object : ResultCallback<ResultForCommonRsp>{
            override fun onError(msg: String) {
                resetPasswordLiveData.value = null
            }

            override fun onSuccess(info: ResultForCommonRsp) {
                resetPasswordLiveData.value = info
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }
}

/*
 * Logs in with a chosen user code through AppConstants.apiClient and reports the outcome on
 * choiceEvent. A successful login publishes the result object, and a failure publishes null.
 */
package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constant.AppConstants
import com.cylario.android.bean.ResultForLogin
import app.callback.ResultCallback

class LoginUserListVm : ViewModel() {


    val choiceEvent: MutableLiveData<ResultForLogin>? by lazy {
        MutableLiveData<ResultForLogin>()
    }
    fun selectUser(user_id: String, choice_user_code: String) {
        AppConstants.apiClient?.loginWithChoiceCode(user_id, choice_user_code, object : ResultCallback<ResultForLogin> {
            override fun onError(msg: String) {
                // Assigning value directly needs the main thread under LiveData's rules, so this
                // callback is expected to run there.
                choiceEvent?.value = null
            }

            override fun onSuccess(mData: ResultForLogin) {
                choiceEvent?.value = mData
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })

    }
}

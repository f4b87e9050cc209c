package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.ResultCallback
import app.constant.AppConstants
import com.cylario.android.bean.ResultForMsgRemind

class DayWarmVm : ViewModel() {
    val msgRemindData: MutableLiveData<ResultForMsgRemind>? by lazy {
        MutableLiveData<ResultForMsgRemind>()
    }

    /**
     * isOpen, isUpdate and time are passed unchanged to setMsgRemind. The result, or null on
     * error, goes to msgRemindData, and nothing is sent when AppConstants.apiClient is null.
     */
    fun loadMsgRemind(isOpen: Boolean, isUpdate: Boolean,time:String){
        AppConstants.apiClient?.setMsgRemind(isOpen, isUpdate,time,object :ResultCallback<ResultForMsgRemind>{
            override fun onSuccess(mData: ResultForMsgRemind) {
                msgRemindData?.value = mData
            }

            override fun onError(msg: String) {
                msgRemindData?.value = null
            }

            override fun onComplete() {
                Log.e("complete","**********************************")

            }
        })
    }
}

package com.cylario.android.msg.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constant.AppConstants
import com.cylario.android.bean.ResultForMessageRead
import com.cylario.android.bean.ResultForMsgNum
import app.callback.ResultCallback

/**
 * Requests are skipped with no LiveData update while AppConstants.apiClient is null.
 */
class MsgActivityVm : ViewModel() {
    val msgNumLiveData: MutableLiveData<ResultForMsgNum> by lazy {
        MutableLiveData()
    }

    val readLiveData: MutableLiveData<ResultForMessageRead> by lazy {
        MutableLiveData()
    }

    fun fetchMessageRead() {
        AppConstants.apiClient?.markAllRead(object : ResultCallback<ResultForMessageRead> {
            override fun onSuccess(mData: ResultForMessageRead) {
                // LiveData.setValue must run on the main thread, so this relies on the callback
                // being delivered there.
                readLiveData.value = mData
            }

            override fun onError(msg: String) {
                // Failure is posted as null, so observers must treat null as a failed fetch.
                readLiveData.value = null
            }

            override fun onComplete() {}
        })
    }

    fun fetchMsgNum() {
        AppConstants.apiClient?.getMsgNum(object : ResultCallback<ResultForMsgNum> {
            override fun onSuccess(mData: ResultForMsgNum) {
                msgNumLiveData.value = mData
            }

            override fun onError(msg: String) {
                msgNumLiveData.value = null
            }

            override fun onComplete() {}
        })
    }
}

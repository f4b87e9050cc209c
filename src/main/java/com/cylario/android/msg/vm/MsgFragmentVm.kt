package com.cylario.android.msg.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constant.AppConstants
import com.cylario.android.bean.ResultForMessageRead
import com.cylario.android.bean.ResultForMsg
import app.callback.ResultCallback

class MsgFragmentVm : ViewModel() {
    val msgListLiveData: MutableLiveData<ResultForMsg> by lazy {
        MutableLiveData()
    }

    /**
     * Each response replaces the previous one, so observers receive one page at a time and must
     * merge pages themselves.
     */
    fun fetchMsgList(current_page: String, page: Int) {
        AppConstants.diskCache?.getMessages(current_page, page, object : ResultCallback<ResultForMsg> {
            override fun onSuccess(mData: ResultForMsg) {
                msgListLiveData.value = mData
            }

            override fun onError(msg: String) {
                // A failed page load is posted as null, not as an empty list.
                msgListLiveData.value = null
            }

            override fun onComplete() {}
        })
    }

    /**
     * Neither outcome updates any LiveData, so callers get no signal of success or failure.
     */
    fun markMessageRead(messageId: Int, flag: Int) {
        AppConstants.diskCache?.markMessageRead(
            messageId,
            flag,
            object : ResultCallback<ResultForMessageRead> {
                override fun onSuccess(mData: ResultForMessageRead) {
                }

                override fun onError(msg: String) {
                }

                override fun onComplete() {}
            }
        )
    }
}

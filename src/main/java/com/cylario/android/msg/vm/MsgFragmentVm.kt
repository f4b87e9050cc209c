package com.cylario.android.msg.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.constant.AppConstants
import com.cylario.android.bean.ResultForMessageRead
import com.cylario.android.bean.ResultForMsg
import app.callback.ResultCallback
import com.cylario.android.bean.RefreshMsgNum
import org.greenrobot.eventbus.EventBus

class MsgFragmentVm : ViewModel() {
    val msgListLiveData: MutableLiveData<ResultForMsg> by lazy {
        MutableLiveData()
    }

    /**
     * Each response replaces the previous one, so observers receive one page at a time and must
     * merge pages themselves.
     */
    fun fetchMsgList(current_page: String, type: Int) {
        AppConstants.apiClient?.getMessages(current_page, type, object : ResultCallback<ResultForMsg> {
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
     * Neither outcome updates any LiveData; once the server has the message read, RefreshMsgNum
     * asks for the unread counts again.
     */
    fun markMessageRead(messageId: Int, type: Int) {
        AppConstants.apiClient?.markMessageRead(
            messageId,
            type,
            object : ResultCallback<ResultForMessageRead> {
                override fun onSuccess(mData: ResultForMessageRead) {
                    EventBus.getDefault().post(RefreshMsgNum(type))
                }

                override fun onError(msg: String) {
                }

                override fun onComplete() {}
            }
        )
    }
}

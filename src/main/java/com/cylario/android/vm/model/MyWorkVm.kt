/*
 * Requests a page of work data, or a delete by work id, through the shared API client. Each result
 * is posted on its own single-fire live event, and errors post null, so observers must treat null
 * as failure. Neither call does anything if apiClient is null, and onComplete is ignored.
 */
package com.cylario.android.vm.model

import app.callback.ResultCallback
import com.cylario.android.bean.ResultForCommonRsp
import com.cylario.android.bean.ResultForMyWork
import com.cylario.android.vm.SingleLiveEvent
import app.constant.AppConstants

class MyWorkVm : BaseViewModel<Any>() {

    /**
     * Both events are created lazily on first access, so reading them through the getters before
     * any request is fine.
     */
    private val myWorkEvent: SingleLiveEvent<ResultForMyWork> by lazy {
        SingleLiveEvent()
    }
    private val commonRspEvent: SingleLiveEvent<ResultForCommonRsp> by lazy {
        SingleLiveEvent()
    }

    fun getMyWorkLiveEvent(): SingleLiveEvent<ResultForMyWork> {
        return myWorkEvent
    }

    fun getCommonRspLiveEvent(): SingleLiveEvent<ResultForCommonRsp> {
        return commonRspEvent
    }

    /**
     * On success, the caller's position is stored on the response before posting, so the observer
     * can match the result to the item that triggered the delete.
     */
    fun requestWorkAction(workId: Int, position: Int) {
        AppConstants.apiClient?.deleteMessage(workId, object :ResultCallback<ResultForCommonRsp>{

            override fun onSuccess(mData: ResultForCommonRsp) {
                mData.setPosition(position)
                commonRspEvent.value = mData
            }

            override fun onError(msg: String) {
                commonRspEvent.value = null
            }

            override fun onComplete() {
            }

        })
    }

    fun loadMyWork(page: Int) {
        // The page is sent as its decimal string.
        AppConstants.apiClient?.getMyWork(page.toString(), object :ResultCallback<ResultForMyWork>{

            override fun onComplete() {
            }

            override fun onError(msg: String) {
                myWorkEvent.value = null
            }

            override fun onSuccess(mData: ResultForMyWork) {
                myWorkEvent.value = mData
            }
        })
    }
}

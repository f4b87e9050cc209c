/*
 * Sends feedback text about one voice item and hands the server's reply to observers through a
 * lazily created MutableLiveData.
 */
package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.ResultCallback
import com.cylario.android.bean.ResultForAddFeedBack
import app.constant.AppConstants

class ReportVm : ViewModel() {

    private val feedbackEvent: Lazy<MutableLiveData<ResultForAddFeedBack>> = lazy {
        MutableLiveData<ResultForAddFeedBack>()
    }

    /**
     * Typed nullable, yet it always returns the same lazy holder, which is created on the first
     * call.
     */
    fun getFeedbackEvent(): MutableLiveData<ResultForAddFeedBack>? {
        return feedbackEvent.value
    }

    fun submitFeedback(content: String,voiceId: String){
        // A failed request posts null. If AppConstants.apiClient is null, nothing is posted.
        AppConstants.apiClient?.submitVoiceFeedback(content, voiceId, object : ResultCallback<ResultForAddFeedBack>{
            override fun onSuccess(mData: ResultForAddFeedBack) {
                getFeedbackEvent()?.setValue(mData)

            }

            override fun onError(msg: String) {
                getFeedbackEvent()?.setValue(null)
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }



}

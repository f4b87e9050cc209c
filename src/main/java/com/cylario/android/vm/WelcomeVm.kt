/*
 * Requests an ad through the shared API client and posts the outcome on a single-fire live event:
 * the ad on success, null on error, so observers must treat null as failure.
 */
package com.cylario.android.vm

import android.util.Log
import app.callback.ResultCallback
import com.cylario.android.bean.ResultForAd
import com.cylario.android.vm.model.BaseViewModel
import app.constant.AppConstants

class WelcomeVm : BaseViewModel<Any>() {

    private val adEvent: SingleLiveEvent<ResultForAd> by lazy {
        SingleLiveEvent()
    }

    fun getAdLiveEvent(): SingleLiveEvent<ResultForAd> {
        return adEvent
    }

    fun loadAd() {
        Log.e("storybena","in")
        // If apiClient is null, no request is made and the event never fires.
        AppConstants.apiClient?.getAd(object :ResultCallback<ResultForAd>{
            override fun onComplete() {
            }

            override fun onError(msg: String) {
                Log.e("storybena",msg)
                adEvent.value = null
            }

            override fun onSuccess(mData: ResultForAd) {
                Log.e("storybena","mdidididi")
                adEvent.value = mData
            }

        })
        Log.e("storybena","end")

    }
}

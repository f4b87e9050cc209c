/*
 * Loads one page of bonus data through AppConstants.apiClient and publishes the result on
 * bonusEvent, which observers read as null when the request fails.
 */
package com.cylario.android.vm

import app.constant.AppConstants
import com.cylario.android.bean.ResultForBonus
import com.cylario.android.vm.model.BaseViewModel
import app.callback.ResultCallback

class IncomeVm : BaseViewModel<Any>() {

    val bonusEvent: SingleLiveEvent<ResultForBonus> by lazy {
        SingleLiveEvent<ResultForBonus>()
    }

    /**
     * The page number is sent to the server as a string, e.g. 2 becomes "2".
     */
    fun fetchBonus(page: Int) {
        AppConstants.apiClient?.getBonus(page.toString(), object : ResultCallback<ResultForBonus> {
            override fun onError(msg: String) {
                // Null marks a failed page load; observers cannot tell which page failed from this
                // value alone.
                bonusEvent?.value = null
            }

            override fun onSuccess(mData: ResultForBonus) {
                bonusEvent?.value = mData
            }

            override fun onComplete() {
            }
        })
    }


}

/*
 * Fetches purchase-screen data through AppConstants.apiClient and publishes each result on its own
 * LiveData: package info, payment status, payment config and created orders. Each load method
 * starts one request whose callback writes the result on success or null on error, so observers
 * must treat null as a failed request; onComplete only logs. Orders pass through PayOrderCallback,
 * which stamps the chosen payment type onto the result before publishing it. The callbacks assign
 * value directly, which LiveData accepts only on the main thread.
 */
package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.ResultCallback
import app.constant.AppConstants
import com.cylario.android.bean.ResultForBuyPackagesInfo
import com.cylario.android.bean.ResultForOrder
import com.cylario.android.bean.ResultForPayConfig
import com.cylario.android.bean.ResultForPayStatus

class BuyPackagesVm : ViewModel() {
    /**
     * The lazy initializer always returns an instance, so the ?. on this and the other LiveData
     * fields never skips an assignment.
     */
    val buyPackagesInfoData: MutableLiveData<ResultForBuyPackagesInfo>? by lazy {
        MutableLiveData<ResultForBuyPackagesInfo>()
    }

    fun loadBuyPackagesInfo(){
        // When AppConstants.apiClient is null no request is made and the LiveData keeps its previous
        // value.
        AppConstants.apiClient?.getBuyPackages(object :ResultCallback<ResultForBuyPackagesInfo>{
            override fun onError(msg: String) {
                buyPackagesInfoData?.value = null
            }
            override fun onSuccess(mData: ResultForBuyPackagesInfo) {
                buyPackagesInfoData?.value = mData
            }
            override fun onComplete() {
                Log.e("complete","**********************************")
            }
        })
    }


    val payStatusData: MutableLiveData<ResultForPayStatus>? by lazy {
        MutableLiveData<ResultForPayStatus>()
    }

    fun loadPayStatus(){
        AppConstants.apiClient?.getPayStatus(object:ResultCallback<ResultForPayStatus>{

            override fun onSuccess(mData: ResultForPayStatus) {
                payStatusData?.value = mData
            }

            override fun onError(msg: String) {
                payStatusData?.value = null
            }

            override fun onComplete() {
                Log.e("complete","**********************************")
            }
        })
    }

    val payConfigData: MutableLiveData<ResultForPayConfig>? by lazy {
        MutableLiveData<ResultForPayConfig>()
    }

    fun loadPayConfig(){
        AppConstants.apiClient?.getPayConfig(object:ResultCallback<ResultForPayConfig>{
            override fun onSuccess(mData: ResultForPayConfig) {
                payConfigData?.value = mData
            }
            override fun onError(msg: String) {
                payConfigData?.value = null
            }

            override fun onComplete() {
                Log.e("complete","**********************************")
            }
        })
    }


    val orderData: MutableLiveData<ResultForOrder>? by lazy {
        MutableLiveData<ResultForOrder>()
    }

    /**
     * Carries payType alongside the view model so the order result can be tagged after the request
     * returns.
     */
    class PayOrderCallback(private val payType:String,private val vm:BuyPackagesVm):ResultCallback<ResultForOrder>{
        override fun onError(msg: String) {
            vm.orderData?.value = null
        }

        override fun onSuccess(mData: ResultForOrder) {
            // Replaces the pay_type in the response, so createOrder("x", id) always yields an
            // orderData whose pay_type is "x".
            mData.pay_type = payType
            vm.orderData?.value = mData
        }

        override fun onComplete() {
            Log.e("complete","**********************************")
        }

    }

    /**
     * Both arguments go to the request unchanged, and nothing is sent when apiClient is null, so
     * orderData keeps its previous value.
     */
    fun createOrder(pay_type:String,product_id:String){
        AppConstants.apiClient?.createOrder(pay_type,product_id, PayOrderCallback(pay_type,this))

    }
}

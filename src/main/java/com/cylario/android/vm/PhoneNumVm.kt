/*
 * Runs SMS sign-in and phone binding. sendSms requests a code, then login or bindPhone sends the
 * phone number and that code. Each of the three calls posts its outcome to its own lazily created
 * MutableLiveData, with a server result on success and null on error. Observers of all three must
 * therefore accept null values.
 */
package com.cylario.android.vm

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.callback.ResultCallback
import com.cylario.android.bean.ResultForBindPhoneNum
import com.cylario.android.bean.ResultForGetSms
import com.cylario.android.bean.ResultForLogin
import app.constant.AppConstants

class PhoneNumVm : ViewModel() {

    private val smsEvent: Lazy<MutableLiveData<ResultForGetSms>> = lazy {
        MutableLiveData<ResultForGetSms>()
    }

    private val loginEvent: Lazy<MutableLiveData<ResultForLogin>> = lazy {
        MutableLiveData<ResultForLogin>()
    }

    private val bindEvent: Lazy<MutableLiveData<ResultForBindPhoneNum>> = lazy {
        MutableLiveData<ResultForBindPhoneNum>()
    }


    /**
     * These getters are typed nullable, but each always returns its lazy holder, which is created
     * on the first call and shared afterwards.
     */
    fun getBindEvent(): MutableLiveData<ResultForBindPhoneNum>? {
        return bindEvent.value
    }

    fun getSmsEvent(): MutableLiveData<ResultForGetSms>? {
        return smsEvent.value
    }

    fun getLoginEvent(): MutableLiveData<ResultForLogin>? {
        return loginEvent.value
    }

    /**
     * 登陆
     */
    fun login(phone: String,code: String){
        // A failed login posts null. If AppConstants.apiClient is null, nothing is posted.
        AppConstants.apiClient?.loginWithSms(phone, code, object : ResultCallback<ResultForLogin> {
            override fun onSuccess(mData: ResultForLogin) {
              getLoginEvent()?.setValue(mData)
            }

            override fun onError(msg: String) {
                Log.e("msmmsmsmsmsm",msg)
                getLoginEvent()?.setValue(null)
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }

    /**
     * 绑定手机号
     */
    fun bindPhone(phone: String,code: String){
        // Works like login: success posts the server result to the bind event, and an error logs
        // the message and posts null. If AppConstants.apiClient is null, nothing is posted.
        AppConstants.apiClient?.bindPhone(phone, code,object : ResultCallback<ResultForBindPhoneNum>{
            override fun onSuccess(mData: ResultForBindPhoneNum) {
               getBindEvent()?.setValue(mData)
            }

            override fun onError(msg: String) {
                Log.e("msmmsmsmsmsm",msg)
                getBindEvent()?.setValue(null)
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }

    /**
     * 请求短信
     */
    fun sendSms(phone: String,bind: Boolean){
        // The flag picks the purpose string sent with the request: BIND when bind is true, LOGIN
        // otherwise. The result goes to the SMS event, and an error posts null.
        AppConstants.apiClient?.getSmsCode(phone, if (bind)"BIND" else "LOGIN", object : ResultCallback<ResultForGetSms> {
            override fun onSuccess(mData: ResultForGetSms) {
                getSmsEvent()?.setValue(mData)
            }

            override fun onError(msg: String) {
                Log.e("msmmsmsmsmsm",msg)
                getSmsEvent()?.setValue(null)
            }

            override fun onComplete() {
                Log.e("complete", "**********************************")
            }
        })
    }




}

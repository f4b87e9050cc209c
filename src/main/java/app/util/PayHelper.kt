/*
 * Starts payments through two SDKs. payWithAlipay runs PayTask.payV2 off the main thread and posts
 * the result map to EventBus as an AliPayResultBean, so the result goes to EventBus subscribers
 * rather than back to the caller. payWithWeChat copies the receipt's fields into a PayReq,
 * registers the app id and sends the request. It also keeps that id in the companion's shared
 * wxAppId field.
 */
package app.util

import android.content.Context
import com.alipay.sdk.app.PayTask
import com.cylario.android.activity.MyApplication
import com.cylario.android.bean.AliPayResultBean
import com.cylario.android.bean.ResultForOrder
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.Observer

/**
 * 微信支付
 * 支付宝支付
 */
class PayHelper {
    /**
     * payV2 blocks until the payment flow finishes, so it runs on a new thread. The observer also
     * runs on a new thread, so EventBus subscribers get the post off the main thread unless their
     * thread mode moves it.
     */
    fun payWithAlipay(orderInfo: String) {
        Observable.create<Map<String, String>> {
            val payTask = PayTask(MyApplication.getCurrentActivity())
            it.onNext(payTask.payV2(orderInfo, true))
        }
                .subscribeOn(Schedulers.newThread())
                .observeOn(Schedulers.newThread())
                .subscribe(AliPayObserver())
    }

    class AliPayObserver : Observer<Map<String, String>> {
        override fun onComplete() {
        }

        override fun onSubscribe(d: io.reactivex.disposables.Disposable) {
        }

        override fun onNext(t: Map<String, String>) {
            org.greenrobot.eventbus.EventBus.getDefault().post(AliPayResultBean(t))
        }

        /**
         * An error posts no event at all, so subscribers get nothing in that case.
         */
        override fun onError(e: Throwable) {
        }
    }


    fun payWithWeChat(context: Context, weChatPayNeedInfo: ResultForOrder.DataBean.ReceiptBean) {
        wxAppId = weChatPayNeedInfo.appid
        val api = WXAPIFactory.createWXAPI(context, null)
        api.registerApp(weChatPayNeedInfo.appid)
        val req = PayReq().apply {
            appId = weChatPayNeedInfo.appid
            partnerId = weChatPayNeedInfo.partnerid
            prepayId = weChatPayNeedInfo.prepayid
            nonceStr = weChatPayNeedInfo.noncestr
            timeStamp = weChatPayNeedInfo.timestamp.toString()
            packageValue = weChatPayNeedInfo.packageX
            sign = weChatPayNeedInfo.sign
        }
        api.sendReq(req)
    }


    companion object {
        /**
         * Every payWithWeChat call overwrites this, so it holds the app id of the most recent
         * WeChat payment request.
         */
        var wxAppId = ""
        val codeOne = "1"

        val codeTwo = "2"

        val codeFour = "4"
    }


}

/*
 * Receives WeChat's payment callback. The intent from onCreate or onNewIntent is handed to the
 * SDK's handleIntent, which calls back onReq or onResp on this activity. A pay response is posted
 * on EventBus as a WechatPayResult carrying its errCode, and the screen closes after any response.
 */
package com.cylario.android.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.util.PayHelper
import com.cylario.android.R
import com.cylario.android.bean.WechatPayResult
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * WeChat answers a payment here: the answer goes to BuyVipView as a WechatPayResult and the
 * screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_activity_wxpay)
        api = WXAPIFactory.createWXAPI(this, PayHelper.wxAppId)
        api?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent in step with the newest callback before that callback is
        // handled.
        setIntent(intent)
        api?.handleIntent(intent, this)
    }

    /**
     * Requests from WeChat are not acted on.
     */
    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        Log.e("WXPayEntryActivity", "wx pay resp type=" + resp?.type + " errCode=" + resp?.errCode)
        // A null response has a null type, so nothing is posted, but the activity still finishes.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(WechatPayResult(resp.errCode))
        }
        finish()
    }
}

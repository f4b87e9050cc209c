// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app; the real SDK is served, but every
// payment goes over the network to Alipay's gateway): a billing stand-in that pays nothing. payV2
// answers as Alipay does when the user leaves the payment: resultStatus 6001, not paid.
package com.alipay.sdk.app;

import android.app.Activity;
import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}

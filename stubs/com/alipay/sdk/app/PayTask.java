// Stand-in for Alipay's com.alipay.sdk.app.PayTask. Billing answers unpaid: payV2 reaches no
// Alipay client and returns at once what Alipay returns when the user cancels the payment,
// resultStatus "6001" with empty result and memo.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}

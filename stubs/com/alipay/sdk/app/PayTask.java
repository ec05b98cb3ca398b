// Stand-in for the unserved Alipay SDK (com.alipay.sdk.app.PayTask): no payment is possible here, so payV2
// answers unpaid: resultStatus "6001" (user cancelled), or "4000" (failed) for an empty order string.
// Only tests may set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the answer of the next payV2 call (then back to unpaid). */
    public static synchronized void setNextResult(String resultStatus, String result, String memo) {
        nextResult = answer(resultStatus, result, memo);
    }

    private static synchronized Map<String, String> takeNextResult() {
        Map<String, String> r = nextResult;
        nextResult = null;
        return r;
    }

    /** Blocking call; the caller runs it off the main thread, as with the real SDK. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> preset = takeNextResult();
        if (preset != null) return preset;
        if (orderInfo == null || orderInfo.trim().isEmpty()) {
            return answer("4000", "", "订单支付失败");
        }
        return answer("6001", "", "用户中途取消");
    }

    private static Map<String, String> answer(String resultStatus, String result, String memo) {
        Map<String, String> map = new HashMap<>();
        map.put("resultStatus", resultStatus);
        map.put("result", result == null ? "" : result);
        map.put("memo", memo == null ? "" : memo);
        return map;
    }
}

// Test-only stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android, served): the served
// payV2 goes to Alipay's app or servers, and Robolectric cannot instrument that class to shadow it.
// Ahead of the served class on the test class path, this one records the order string it is given
// and answers unpaid (6001, the user left the payment), as no payment service exists here.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {

    /** The order strings payV2 was called with. */
    public static final List<String> ORDERS = new CopyOnWriteArrayList<>();

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        ORDERS.add(orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户中途取消");
        result.put("result", "");
        return result;
    }
}

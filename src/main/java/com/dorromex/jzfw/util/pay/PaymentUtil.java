/*
 * Starts a payment in one of two apps. Alipay runs on a new background thread; WeChat gets a
 * request filled from the server's fields and sent through the given API object.
 */
package com.dorromex.jzfw.util.pay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.Map;

/**
 * Hands an order to the Alipay or WeChat app. The result is only logged.
 */
public class PaymentUtil {

    /**
     * @param context the Activity the Alipay SDK runs from
     */
    public static void payAlipay(Context context, final String orderInfo) {
        // The cast throws ClassCastException when context is not an Activity.
        final Activity activity = (Activity) context;
        // payV2 blocks until the user finishes in the Alipay flow, so it runs on its own thread
        // rather than the caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Log.d("PaymentUtil", "alipay result: " + result);
            }
        }).start();
    }

    /**
     * Each field is copied one to one; packages fills packageValue.
     */
    public static void payWxPayment(IWXAPI api, WxPayInfo info) {
        PayReq req = new PayReq();
        req.appId = info.getAppid();
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackages();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }
}

package com.renvodex.lc.utils;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to the web back end; run them off the main thread.
 */
public class DataProvider {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Asks the back end for the payment code of an order. Returns the answer's text, or "" when
     * the back end can't be reached.
     */
    public static String appPay(Handler handler, String orderId, String payType, Context context) {
        FormBody body = new FormBody.Builder()
                .add("orderId", orderId == null ? "" : orderId)
                .add("payType", payType == null ? "" : payType)
                .build();
        Request request = new Request.Builder().url(NetUtil.WEB_URL + "api/v1/Pay/AppPay").post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            AppLogUtils.d("appPay: " + e);
            return "";
        }
    }
}

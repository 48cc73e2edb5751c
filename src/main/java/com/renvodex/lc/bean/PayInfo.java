package com.renvodex.lc.bean;

/**
 * The order that the web page asks the app to pay.
 */
public class PayInfo {
    private String orderId;
    private String returnUrl;
    private String payType;

    public String getOrderId() {
        return orderId;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getPayType() {
        return payType;
    }
}

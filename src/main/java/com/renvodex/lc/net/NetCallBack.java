/*
 * Callback through which NetManager hands back a response body or failure.
 */
package com.renvodex.lc.net;

public interface NetCallBack {

    void onSuccess(String response);

    void onFail(Throwable throwable);

}

/*
 * An OkHttp interceptor that logs each call twice through AppLogUtils: the method and URL before
 * sending, then the status code and URL once the answer arrives.
 */
package com.renvodex.lc.net;

import com.renvodex.lc.utils.AppLogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request's method and URL and the answer's code.
 */
public class LoggerInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        AppLogUtils.d(request.method() + " " + request.url());
        // If proceed throws an IOException, only the first line is logged.
        Response response = chain.proceed(request);
        AppLogUtils.d(response.code() + " " + request.url());
        return response;
    }
}

/*
 * Builds one shared OkHttp client, Retrofit instance and NetApi proxy, and wraps GET and form POST
 * calls in callback style. The constructor fills the static fields, so each request method calls
 * getInstance() before touching netApi. A request's URL first passes through UrlEditHelper, the
 * call runs on the io scheduler, and its body or error reaches a NetCallBack on the Android main
 * thread. checkResponse reads the server's status envelope from a body, storing login user data
 * and toasting messages.
 */
package com.renvodex.lc.net;

import android.os.Bundle;

import com.renvodex.lc.bean.FixedRequest;
import com.renvodex.lc.gson.JsonParser;
import com.renvodex.lc.helper.UrlEditHelper;
import com.renvodex.lc.helper.UserInfoHelper;
import com.renvodex.lc.utils.AppToastUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class NetManager {
    private static OkHttpClient client;
    private static NetManager netManager;
    /**
     * Set only by the constructor, so it stays null until getInstance() first runs.
     */
    private static NetApi netApi;
    private static Retrofit retrofit;


    private NetManager() {

        // Connect, read and write timeouts are each 30 seconds.
        client = new OkHttpClient.Builder()
                .addInterceptor(new LoggerInterceptor())
                .addNetworkInterceptor(new Interceptor() {
                    // As a network interceptor this runs for every request sent on the wire,
                    // redirect follow-ups included.
                    @Override
                    public Response intercept(Chain chain) throws IOException {

                        //添加一个token到请求头里面
                        Request mRequest = chain.request().newBuilder()
                                .addHeader("token", "").build();

                        return chain.proceed(mRequest);
                    }
                }).connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)      //读超时
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();

        // The scalars converter lets String return types receive the body as plain text; the base
        // URL applies only when @Url is relative, since a full URL replaces it.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://service.example/api.php/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client).build();
        netApi = retrofit.create(NetApi.class);

    }

    /**
     * Lazy creation with a second null check inside the lock, so concurrent first callers build
     * only one instance.
     */
    public static NetManager getInstance() {
        if (netManager == null) {
            synchronized (NetManager.class) {
                if (netManager == null) {
                    netManager = new NetManager();
                }
            }
        }
        return netManager;
    }

    public static void doGet(String url, final NetCallBack netCallBack) {
        // Called so that netApi exists before use; the returned instance is not needed.
        getInstance();
        String editUrl = UrlEditHelper.editUrlParams(url);
        netApi.doGet(editUrl)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String response) {
                        // Retrofit emits the body once, so onSuccess runs at most once per call
                        // and onComplete has nothing left to do.
                        netCallBack.onSuccess(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every GET failure shows this toast before the callback; unlike doPost
                        // there is no switch to suppress it.
                        AppToastUtils.showToast("网络连接失败...");
                        netCallBack.onFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Form POST that always shows the failure toast.
     */
    public static void doPost(String url, Map<String, String> params, final NetCallBack callBack) {
        doPost(url, params, true, callBack);
    }

    public static void doPost(String url, Map<String, String> params, final boolean showToast, final NetCallBack netCallBack) {
        getInstance();
        String editUrl = UrlEditHelper.editUrlParams(url);
        netApi.doPost(editUrl, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String response) {
                        netCallBack.onSuccess(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // With showToast false, only the callback learns of the failure.
                        if (showToast)
                            AppToastUtils.showToast("网络连接失败...");
                        netCallBack.onFail(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    //检查响应
    private static boolean checkResponse(String response) {

        // The parsed status decides the result: 0 toasts info and returns false, 999 puts info in
        // a Bundle and returns false, any other status returns true.
        FixedRequest fixedRequest = JsonParser.parserJson(response, FixedRequest.class);

        if (fixedRequest != null && fixedRequest.getFixed_config() != null) {
            // The login user is saved as JSON text taken from the data section's fixed_config.
            UserInfoHelper.setUserInfo(JsonParser.createJson(fixedRequest.getData().getFixed_config().getLogin_user()));
        }

        //请求错误,toast提示信息
        if (fixedRequest.getStatus() == 0) {
            AppToastUtils.showToast(fixedRequest.getInfo());
            return false;
        }

        //需要登录
        if (fixedRequest.getStatus() == 999) {
            Bundle b = new Bundle();
            b.putString("info", fixedRequest.getInfo());

            return false;
        }
        return true;
    }
}

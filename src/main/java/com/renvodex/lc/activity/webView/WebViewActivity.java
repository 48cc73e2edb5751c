/*
 * Hosts the web front end in a WebView and bridges it to native payment, file picking, version
 * checks and back navigation. Pages call confirmpay or newconfirmpay on the JavaScript object
 * named android. Both store the order fields and run AppPayAsynctask, whose server reply
 * goWayPaymentAlipay opens through an alipays: URI before loading orderlist_url. Page file inputs
 * keep their callback in a field until onActivityResult answers it. initData loads the start page
 * and calls getVision, which opens UpdateActivity when the server reports a higher version code.
 */
package com.renvodex.lc.activity.webView;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import butterknife.BindView;

import com.google.gson.Gson;
import com.renvodex.lc.R;
import com.renvodex.lc.activity.other.UpdateActivity;
import com.renvodex.lc.base.BaseActivity;
import com.renvodex.lc.base.BaseApplication;
import com.renvodex.lc.base.BaseAsynctask;
import com.renvodex.lc.bean.BeanVersion;
import com.renvodex.lc.bean.PayInfo;
import com.renvodex.lc.gson.JsonParser;
import com.renvodex.lc.net.NetAppUrl;
import com.renvodex.lc.net.NetCallBack;
import com.renvodex.lc.net.NetManager;
import com.renvodex.lc.utils.APKVersionCodeUtils;
import com.renvodex.lc.utils.AppActivityUtils;
import com.renvodex.lc.utils.AppValueUtils;
import com.renvodex.lc.utils.DataProvider;
import com.renvodex.lc.utils.NetUtil;
import com.renvodex.lc.utils.PayResult;
import com.renvodex.lc.widget.LoadView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {
    @BindView(R.id.vWebView)
    WebView vWebView;
    /**
     * Pending callback for the single-file chooser. While it is non-null, openFileChooser ignores
     * new requests, and onActivityResult clears it after answering.
     */
    private ValueCallback<Uri> mUploadMessage;  //file回调
    /**
     * Pending callback from onShowFileChooser, answered in onActivityResult under request code
     * FILECHOOSER_RESULTCODE_5.
     */
    private ValueCallback<Uri[]> umUploadMessage; //file回调
    private WebChromeClient.FileChooserParams mfileChooserParams; //  回调函数参数保留
    /**
     * Request codes 1 and 2 tell onActivityResult which of the two callbacks a picker result
     * belongs to.
     */
    private int FILECHOOSER_RESULTCODE = 1;
    private int FILECHOOSER_RESULTCODE_5 = 2;
    private LoadView loading;
    private Handler mNetHandler;
    private AppPayAsynctask appPayAsynctask;
    private String orderId;
    /**
     * Page loaded after a payment hand-off; while it is empty, goWayPaymentAlipay does not
     * navigate.
     */
    private String orderlist_url = "";
    /**
     * Sent with each payment request. confirmpay does not set it, so it keeps "1" or whatever
     * newconfirmpay stored last.
     */
    private String orderType = "1";
    // 处理支付结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only messages with what 1 and a Map payload are handled. A status of "9000" counts
            // as success and reloads orderlist_url, and any other status is reported as a failure.
            if (msg.what == 1) {
                PayResult payResult = new PayResult((Map) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                Log.e("resultStatus==", "" + resultStatus);
                if (TextUtils.equals(resultStatus, "9000")) {
                    Log.e("------", "支付成功");
                    Toast.makeText(WebViewActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    vWebView.loadUrl(orderlist_url);
                } else {
                    Log.e("------", "支付失败");
                    Toast.makeText(WebViewActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    @SuppressLint("JavascriptInterface")
    protected void initView(Bundle savedInstanceState) {
        loading = new LoadView(this, R.style.CustomDialog);
        WebSettings webSettings = vWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置支持Javascript脚本

        webSettings.setSupportZoom(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        vWebView.getSettings().setBuiltInZoomControls(false);// 不显示缩放按钮

        vWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        // Exposes this activity to page scripts as window.android; on API 17 and later only
        // methods annotated @JavascriptInterface are callable.
        vWebView.addJavascriptInterface(WebViewActivity.this, "android");
    }

    @JavascriptInterface
    public void confirmpay(final String text) {
        // Bridge methods run on a WebView background thread, so the dialog and the AsyncTask are
        // started on the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("text", "" + text);
                String[] split = text.split("\\|");
                if (split.length == 2) {
                    orderId = split[0];
                    orderlist_url = split[1];
                } else {
                    return;
                }
                loading.show();
                // The loading dialog closes after a fixed 5000 ms whether or not the payment
                // request has finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                }, 5000);
                appPayAsynctask = new AppPayAsynctask();
                appPayAsynctask.execute();

            }
        });
    }

    @JavascriptInterface
    public void newconfirmpay(final String str) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("str", "" + str);
                try {
                    // Parsing into JSONObject first rejects malformed text with a JSONException,
                    // which returns before any field changes. Gson then maps the re-serialized
                    // object onto PayInfo.
                    JSONObject jsonObject = new JSONObject(str);
                    Gson gson = new Gson();
                    PayInfo payInfo = gson.fromJson(String.valueOf(jsonObject), PayInfo.class);

                    orderId = payInfo.getOrderId();
                    orderlist_url = payInfo.getReturnUrl();
                    // Unlike confirmpay, this path also sets the pay type that AppPayAsynctask
                    // sends.
                    orderType = payInfo.getPayType();
                    Log.e("orderId===", "" + payInfo.getOrderId());
                    Log.e("returnUrl===", "" + payInfo.getReturnUrl());
                    Log.e("payType===", "" + payInfo.getPayType());

                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                loading.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                    }
                }, 5000);
                appPayAsynctask = new AppPayAsynctask();
                appPayAsynctask.execute();

            }
        });
    }

    @Override
    protected void initData() {
        vWebView.loadUrl(NetUtil.WEB_URL);
        // Page start and finish show and hide the same loading dialog that the bridge methods use.
        vWebView.setWebViewClient(new WebViewClient() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onPageFinished(WebView view, String url) {
                Log.d("====onPageFinished===", url);
                loading.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Log.d("====onPageStarted===", url);
                loading.show();
            }
        });
        // Installs the chrome client for dialogs and file choosers, then starts the version check.
        initDataNew();
        getVision();

    }

    /**
     * Hands the payment string returned by the server to the app registered for the alipays:
     * scheme, URL-encoded as the qrcode parameter.
     */
    private void goWayPaymentAlipay(String orderNo) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String qrcode = null;
        Uri alipayqr = null;
        try {
            // UTF-8 is a charset every Java platform must support, so the catch is not expected to
            // run; if it did, alipayqr would stay null.
            qrcode = URLEncoder.encode(orderNo, "UTF-8");
            alipayqr = Uri.parse("alipays://platformapi/startapp?saId=10000007&qrcode=" + qrcode);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(alipayqr);
        // If no installed app handles the scheme, the method returns before loading the order
        // list.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) { // 未安装支付宝
            e.printStackTrace();
            return;
        }
        // When a return URL is known, the WebView moves to it while the external app handles the
        // payment.
        if (!"".equals(orderlist_url)){
            vWebView.loadUrl(orderlist_url);
        }
    }

    /**
     * Fetches the payment string for orderId and orderType off the main thread; onPostExecute runs
     * on the main thread, so it can open the payment app directly.
     */
    private class AppPayAsynctask extends BaseAsynctask<Object> {
        @Override
        protected Object doInBackground(Object... objects) {
            return DataProvider.appPay(getBaseHander(), orderId, orderType, getApplicationContext());
        }

        @Override
        protected void onPostExecute(Object o) {
            try {
                // The result is cast to String and must be JSON with an integer code. Only code 0
                // proceeds: other codes are ignored, and parse errors only print a stack trace.
                JSONObject jsonObjectalipays = new JSONObject((String) o);
                int code = jsonObjectalipays.getInt("code");
                if (code == 0) {
                    String data = jsonObjectalipays.getString("data");
                    Log.e("msg===", "" + data.trim());
                    goWayPaymentAlipay(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.onPostExecute(o);
        }
    }


    protected Handler getBaseHander() {
        return mNetHandler;
    }


    /**
     * Posts orderId as a form field to the AppPay endpoint under WEB_URL. OkHttp delivers the
     * response on a worker thread, so the body is read there and parsed on the main thread;
     * failures are ignored.
     */
    private void postAsynHttp(final String orderNo) {
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody formBody = new FormBody.Builder().add("orderId", orderNo).build();
        Request request = new Request.Builder()
                .url(NetUtil.WEB_URL + "api/v1/Pay/AppPay")
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A response body can be read only once, so it is captured into a final string
                // before the switch to the main thread.
                final String body = response.body().string();
                Log.i("--------", "" + body);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObjectalipays = new JSONObject(body);
                            int code = jsonObjectalipays.getInt("code");
                            if (code == 0) {
                                String data = jsonObjectalipays.getString("data");
                                Log.e("msg===", "" + data.trim());
                                goWayPaymentAlipay(data);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
    }

    /**
     * Compares the server's version code, held as a string, with the installed versionCode.
     */
    public void getVision() {
        showLoadDialog();
        NetManager.doGet(NetAppUrl.API_GetAppGlobalConfig, new NetCallBack() {
            @Override
            public void onSuccess(String result) {
                // The loading dialog is closed first on both success and failure.
                closeLoadDialog();
                BeanVersion bean = JsonParser.parserJson(result, BeanVersion.class);

                if (bean != null) {
                    String androidVerisonCode = bean.getAndroidVerisonCode();

                    int curAppVisionCode = APKVersionCodeUtils.getVersionCode(BaseApplication.getContext());
                    // Equal strings skip the update. Otherwise only a strictly higher parsed value
                    // starts UpdateActivity: server "12" against installed 10 updates, while "9"
                    // does nothing.
                    if (!androidVerisonCode.equals(curAppVisionCode + "")) {
                        int versionCode = AppValueUtils.String2Int(androidVerisonCode);
                        if (versionCode > curAppVisionCode) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("update_note", bean.androidUpdateNote());
                            bundle.putSerializable("download_link", bean.getAndroidUpdateApkUrl());
                            bundle.putSerializable("version_key", bean.getAndroidVerisonCode());
                            AppActivityUtils.startActivity2(BaseApplication.getContext(), UpdateActivity.class, bundle);
                        }
                    }
                }
            }

            @Override
            public void onFail(Throwable t) {
                closeLoadDialog();
            }
        });

    }

    protected void initDataNew() {
        vWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String tl) {
                super.onReceivedTitle(view, tl);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            // Lollipop and later route page file inputs here. Returning true commits to answering
            // filePathCallback, which onActivityResult does under code 2.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                umUploadMessage = filePathCallback;
                mfileChooserParams = fileChooserParams;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.putExtra("return-data", true);
                i.setType("image/*");
                // setDataAndType replaces the type set just before and also points the picker at
                // the external image collection.
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE_5);
                return true;
            }

            // These are not overrides: older WebView versions look up the openFileChooser
            // signatures by name. The one- and three-argument forms funnel into the two-argument
            // one, which ignores acceptType and capture.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                this.openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                this.openFileChooser(valueCallback, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // Only one request is served at a time; a new one that arrives while a callback is
                // pending is dropped without an answer.
                if (mUploadMessage != null) return;

                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

        });
    }

    // webview 图片选择
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // A cancelled pick or a missing intent is answered with null. Clearing the field
            // afterwards lets openFileChooser accept the next request.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data
                    .getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_5) {
            if (null == umUploadMessage) {
                return;

            }
            // parseResult returns null for a result code other than OK. When data itself is null,
            // null is sent, but the field keeps its reference until the next onShowFileChooser
            // replaces it.
            if (data != null) {
                umUploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                umUploadMessage = null;
            } else {
                umUploadMessage.onReceiveValue(null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vWebView.destroy();
    }

    private long exitTime = 0;

    /**
     * Every press first steps the WebView back in its history. A second press within 2000 ms of
     * the recorded time moves the task to the background instead of finishing it: presses at t and
     * t+1500 send the app back, while t and t+2500 only record the new time.
     */
    @Override
    protected boolean backKeyDown(boolean isMainActivity) {
        vWebView.goBack();
        if ((System.currentTimeMillis() - exitTime) > 2000) { //System.currentTimeMillis()无论何时调用，肯定大于2000
            exitTime = System.currentTimeMillis();
        } else {
            this.moveTaskToBack(true);
        }
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_view;
    }
}

/*
 * Exercises WebViewActivity's bridge to the web page under Robolectric: the pay entry points
 * confirmpay and newconfirmpay, and the page's two file choosers. Each test opens the activity
 * with the back end reporting version 1, waits for the version-check dialog to close, and then
 * makes async tasks run on the calling thread. A pay call must show the LoadView spinner, get a
 * payment code from the back end, start the payment app's URI with that code and load the order's
 * return URL. On any failure, no activity starts and the page keeps NetUtil.WEB_URL. The chooser
 * tests feed a result through onActivityResult and check what the page's callback receives.
 */
package com.renvodex.lc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;

import com.renvodex.lc.activity.webView.WebViewActivity;
import com.renvodex.lc.utils.NetUtil;
import com.renvodex.lc.widget.LoadView;

import backend.Backend;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * The return URL each pay call passes; after a payment the WebView must have loaded it.
     */
    private static final String RETURN_URL = "http://127.0.0.1/orders";
    /**
     * A content URI used as the image the user picks in the chooser tests.
     */
    private final Uri picked = Uri.parse("content://media/external/images/media/7");
    private WebViewActivity activity;
    private WebView web;
    /**
     * Starts as a non-null marker, so a test can tell a callback given null from a callback never
     * called.
     */
    private Object chosen = "nothing";

    @Before
    public void openWebShell() throws Exception {
        // Overrides the 2 that AppHost.backend sets, so the back end reports the installed
        // version.
        AppHost.backend().versionCode = "1";
        // setup drives the activity through create, start and resume and makes it visible.
        activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        web = activity.findViewById(R.id.vWebView);
        AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // the version check is done
        // the pay task runs at once, so that its answer has come when the page's call returns
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Calls the named bridge method by reflection, as the page would, and checks that the LoadView
     * spinner is already showing. It then idles the main looper so the payment answer is handled.
     */
    private void pagePays(String method, String argument) throws Exception {
        // getMethod finds only public methods, so the bridge methods must stay public for this to
        // work.
        WebViewActivity.class.getMethod(method, String.class).invoke(activity, argument);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadView && ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Checks the success path: the next started intent carries the payment URI with payCode
     * URL-encoded as qrcode, and the WebView last loaded RETURN_URL.
     */
    private void assertAlipayOpenedWith(String payCode) throws Exception {
        // getNextStartedActivity removes and returns the oldest unchecked started intent, or null
        // if there is none.
        Intent alipay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=" + java.net.URLEncoder.encode(payCode, "UTF-8"),
                alipay.getDataString());
        assertEquals(RETURN_URL, shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Checks the failure path: nothing started, and the WebView's last load is still
     * NetUtil.WEB_URL rather than the return URL.
     */
    private void assertNothingPaid() {
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(NetUtil.WEB_URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void confirmpayOpensAlipayWithPaymentCode() throws Exception {
        // confirmpay takes "orderId|returnUrl"; for order A1 the back end's code is expected to be
        // LCPAY-1-A1.
        pagePays("confirmpay", "A1|" + RETURN_URL);
        assertAlipayOpenedWith("LCPAY-1-A1");
    }

    @Test
    public void newconfirmpayReadsOrderFromJson() throws Exception {
        // newconfirmpay takes a JSON object with the PayInfo fields; here the order is B2 with
        // payType 2.
        pagePays("newconfirmpay", "{\"orderId\":\"B2\",\"returnUrl\":\"" + RETURN_URL + "\",\"payType\":\"2\"}");
        assertAlipayOpenedWith("LCPAY-2-B2");
    }

    @Test
    public void malformedJsonPaysNothing() throws Exception {
        // A good payment runs first and drains the started-intent queue, so the later null proves
        // the bad JSON started nothing.
        pagePays("confirmpay", "A1|" + RETURN_URL);
        assertAlipayOpenedWith("LCPAY-1-A1");
        // Truncated JSON, called directly so that no spinner is asserted for it.
        activity.newconfirmpay("{\"orderId\":");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingPaymentAppOpensNothing() throws Exception {
        // With checkActivities on, startActivity fails when no installed activity handles the
        // intent, as when the payment app is absent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pagePays("confirmpay", "A1|" + RETURN_URL);
        assertNothingPaid();
    }

    @Test
    public void nonZeroCodeOpensNothing() throws Exception {
        // An empty order id, which is expected to get a non-zero code back, so nothing is paid.
        pagePays("confirmpay", "|" + RETURN_URL);
        assertNothingPaid();
    }

    @Test
    public void backEndDownOpensNothing() throws Exception {
        Backend backend = AppHost.backend();
        // With the back end stopped, the pay request cannot connect and DataProvider.appPay
        // returns the empty string.
        backend.stop();
        try {
            pagePays("confirmpay", "A1|" + RETURN_URL);
            assertNothingPaid();
        } finally {
            // Restarted in finally on the same port, because every test shares this back end
            // through AppHost.
            backend.start(AppHost.port());
        }
    }

    /** The WebView engine reads a chooser's result; this host has none, so a stand-in does it. */
    private static void standInForWebViewEngine() {
        ClassLoader loader = BridgeTest.class.getClassLoader();
        // For RESULT_OK with a non-null intent, any Statics call returns that intent's data as a
        // one-item array; otherwise it returns null.
        Object statics = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> (int) args[0] == Activity.RESULT_OK && args[1] != null
                        ? new Uri[] {((Intent) args[1]).getData()} : null);
        // Every provider method returns the statics proxy, so a lookup of statics through the
        // provider lands on the proxy above.
        Object provider = Proxy.newProxyInstance(loader, new Class<?>[] {WebViewFactoryProvider.class},
                (proxy, method, args) -> statics);
        // Sets WebViewFactory's cached provider field, so WebView code uses these proxies without
        // loading an engine.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", provider);
    }

    @After
    public void dropWebViewEngine() {
        // Clears the cached provider after each test so the proxies do not carry into later tests.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
    }

    @Test
    public void fileChooserHandsPickedImageToPage() {
        // Only this test installs the provider; cancelledFileChoiceHandsNull runs without it.
        standInForWebViewEngine();
        ValueCallback<Uri[]> callback = value -> chosen = value;
        // Params are null, so the activity must build the chooser request on its own.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser is started with request code 2, and the result is fed back under the same
        // code below.
        assertEquals(2, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        // The chooser wraps the actual pick intent in EXTRA_INTENT, and that intent asks for
        // images of any type.
        assertEquals("image/*", ((Intent) request.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        activity.onActivityResult(2, Activity.RESULT_OK, new Intent().setData(picked));
        // The page's callback gets exactly the picked URI, in a one-item array.
        assertArrayEquals(new Uri[] {picked}, (Uri[]) chosen);
    }

    @Test
    public void cancelledFileChoiceHandsNull() {
        // chosen starts as a string marker, so null afterwards shows the callback really ran with
        // null.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> chosen = value, null);
        activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertNull(chosen);
    }

    @Test
    public void legacyFileChooserHandsPickedFile() throws Exception {
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        // The single-Uri chooser hook is looked up by reflection on the client's own class.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class);
        // Needed because the client's class may not be public even when the method is.
        open.setAccessible(true);
        open.invoke(client, (ValueCallback<Uri>) value -> chosen = value);
        // This chooser uses request code 1, so its results stay apart from the newer chooser's
        // code 2.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        // This callback gets a single Uri, not an array.
        assertEquals(picked, chosen);
    }
}

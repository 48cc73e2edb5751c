/*
 * Tests WebViewActivity as the shell around the web front: it loads NetUtil.WEB_URL, shows a
 * LoadView from page start to page finish, and registers itself as the "android" JavaScript
 * interface. Back goes back through the page history and, once there is none, moves the task to
 * the background. Both tests set the back end to version 1 so no update screen is started during
 * them.
 */
package com.renvodex.lc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renvodex.lc.activity.webView.WebViewActivity;
import com.renvodex.lc.utils.NetUtil;
import com.renvodex.lc.widget.LoadView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    @Test
    public void loadsWebFrontWithLoadViewWhilePageLoads() throws Exception {
        AppHost.backend().versionCode = "1";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.vWebView);
        assertEquals(NetUtil.WEB_URL, shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Robolectric's WebView loads no page, so the client's start and finish callbacks are
        // called by hand.
        client.onPageStarted(web, NetUtil.WEB_URL, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadView && loading.isShowing());
        client.onPageFinished(web, NetUtil.WEB_URL);
        assertFalse(loading.isShowing());
        assertSame(activity, shadowOf(web).getJavascriptInterface("android"));
    }

    @Test
    public void backGoesBackInPageThenSecondBackMovesToBackground() throws Exception {
        AppHost.backend().versionCode = "1";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.vWebView);
        // Two history entries, so the first Back has an earlier page to return to.
        shadowOf(web).pushEntryToHistory(NetUtil.WEB_URL);
        shadowOf(web).pushEntryToHistory(NetUtil.WEB_URL + "orders");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // After one goBack the current entry is the first pushed URL.
        assertEquals(NetUtil.WEB_URL, web.getOriginalUrl());
        assertFalse(shadowOf(activity).isTaskMovedToBack());
        // The history is now at its start, so this Back must move the task to the background.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }
}

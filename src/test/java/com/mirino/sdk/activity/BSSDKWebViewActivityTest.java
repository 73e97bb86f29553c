/*
 * Checks the screen that BSSDKWebViewActivity.startWebView opens. Each test starts it from a plain
 * caller activity, takes the intent the caller fired and builds the page from that intent. It then
 * reads the page's state through Robolectric's ShadowWebView: what was loaded, which listeners
 * were set, how often the page went back. The tests cover the title shown on the page, the back
 * keys and the page closing on a timer.
 */
package com.mirino.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirino.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Job 14: the web page opened by BSSDKWebViewActivity.startWebView.
 */
@RunWith(RobolectricTestRunner.class)
public class BSSDKWebViewActivityTest {

    /**
     * Goes through startWebView rather than building its own intent, so the extras the page reads
     * are exactly the ones startWebView writes; setup() runs the page through create, start and
     * resume.
     */
    private ActivityController<BSSDKWebViewActivity> open(String title) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        BSSDKWebViewActivity.startWebView(caller, "https://pay.example/h5pay.html?orderNo=7", "https://shop.example/", title);
        return Robolectric.buildActivity(BSSDKWebViewActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    private static WebView webViewOf(Activity page) {
        // The WebView is found as the first child of the "container" group, so anything placed
        // before it in that group breaks this cast.
        return (WebView) ((ViewGroup) page.findViewById(ResourceUtils.getViewId(page, "container"))).getChildAt(0);
    }

    @Test
    public void loadsUrlWithRefererAndShowsPageTitle() {
        ActivityController<BSSDKWebViewActivity> controller = open("支付");
        BSSDKWebViewActivity page = controller.get();
        WebView web = webViewOf(page);
        ShadowWebView shadow = shadowOf(web);
        // The URL and the Referer must both reach loadUrl, the Referer as an extra header, so the
        // shadow's last load shows both.
        assertEquals("https://pay.example/h5pay.html?orderNo=7", shadow.getLastLoadedUrl());
        assertEquals("https://shop.example/", shadow.getLastAdditionalHttpHeaders().get("Referer"));
        TextView title = page.findViewById(ResourceUtils.getViewId(page, "toolbar_title"));
        assertEquals("支付", title.getText().toString());

        // The page reports its title.
        shadow.getWebChromeClient().onReceivedTitle(web, "微信支付");
        assertEquals("微信支付", title.getText().toString());

        // A pause and resume of the activity must be passed on to the WebView, and destroy must
        // destroy it, or its page would keep running.
        controller.pause().resume();
        assertTrue(shadow.wasOnPauseCalled());
        assertTrue(shadow.wasOnResumeCalled());
        controller.pause().stop().destroy();
        assertTrue(shadow.wasDestroyCalled());
    }

    @Test
    public void backGoesBackInHistoryThenCloses() {
        BSSDKWebViewActivity page = open("支付").get();
        ShadowWebView shadow = shadowOf(webViewOf(page));
        shadow.setCanGoBack(true);
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        page.findViewById(ResourceUtils.getViewId(page, "iv_webview_back")).performClick();
        // Two calls: one from the back key while history exists, one from the toolbar back icon;
        // neither may close the page.
        assertEquals(2, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());

        shadow.setCanGoBack(false);
        // With no history left, the same icon closes the page instead.
        page.findViewById(ResourceUtils.getViewId(page, "iv_webview_back")).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void redirectPageClosesAfterTwoSeconds() {
        BSSDKWebViewActivity page = open("正在跳转").get();
        // 1900 ms of virtual time is just short of the two-second close and 200 ms more crosses
        // it, so the delay is pinned to between 1.9 and 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(page.isFinishing());
    }
}

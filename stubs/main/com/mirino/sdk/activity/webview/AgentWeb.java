// Stands in for the web view library (AgentWeb) that BSSDKWebViewActivity calls.
package com.mirino.sdk.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class AgentWeb {

    public enum SecurityType {
        strict
    }

    private final WebView webView;
    private final WebLifeCycle lifeCycle;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        this.lifeCycle = new WebLifeCycle();
    }

    public static Builder a(Activity activity) {
        return new Builder(activity);
    }

    /**
     * Results for the library's file chooser; this stand-in opens none.
     */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Back goes back in the page history while there is one.
     */
    public boolean a(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && a();
    }

    public boolean a() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public WebLifeCycle u() {
        return lifeCycle;
    }

    public class WebLifeCycle {
        public void a() {
            webView.onPause();
        }

        public void b() {
            webView.onResume();
        }

        public void c() {
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
        }
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup container;
        private ViewGroup.LayoutParams layoutParams;
        private final Map<String, String> headers = new HashMap<>();
        private l.c titleCallback;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private WebView webView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder a(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
            this.container = container;
            this.layoutParams = layoutParams;
            return this;
        }

        public Builder a(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder a(l.c titleCallback) {
            this.titleCallback = titleCallback;
            return this;
        }

        public Builder a(WebChromeClient chromeClient) {
            this.chromeClient = chromeClient;
            return this;
        }

        public Builder a(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder a(WebView webView) {
            this.webView = webView;
            return this;
        }

        // The options below (error page, security, download icon, other apps, chain steps) keep
        // the library's defaults in this stand-in.
        public Builder a(int errorLayoutId, int clickViewId) {
            // The layout and click view are dropped here, so a failed page shows the plain WebView
            // error page, unlike AgentWeb, which shows the given layout.
            return this;
        }

        public Builder a(SecurityType securityType) {
            return this;
        }

        public Builder a(int iconId) {
            return this;
        }

        public Builder a(DefaultWebClient.OpenOtherPageWays ways) {
            return this;
        }

        public Builder a() {
            return this;
        }

        public Builder b() {
            return this;
        }

        public Builder c() {
            return this;
        }

        public Builder d() {
            return this;
        }

        /**
         * Puts the web view into the container with its clients and loads the URL.
         */
        public AgentWeb a(String url) {
            if (webView == null) {
                webView = new WebView(activity);
            }
            webView.getSettings().setJavaScriptEnabled(true);
            if (webViewClient != null) {
                webView.setWebViewClient(webViewClient);
            }
            // Only progress and title reach the given chrome client in this stub, so its other
            // callbacks, such as JavaScript dialogs, are never called, unlike AgentWeb, which
            // passes all of them on.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    if (chromeClient != null) {
                        chromeClient.onProgressChanged(view, newProgress);
                    }
                }

                @Override
                public void onReceivedTitle(WebView view, String title) {
                    if (chromeClient != null) {
                        chromeClient.onReceivedTitle(view, title);
                    }
                    if (titleCallback != null) {
                        titleCallback.a(view, title);
                    }
                }
            });
            container.addView(webView, layoutParams);
            webView.loadUrl(url, headers);
            return new AgentWeb(webView);
        }
    }
}

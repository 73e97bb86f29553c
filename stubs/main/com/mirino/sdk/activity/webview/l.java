// Stands in for the web view library's title callback holder used by BSSDKWebViewActivity.
package com.mirino.sdk.activity.webview;

import android.webkit.WebView;

public class l {

    /**
     * Gets the title of each page the web view loads.
     */
    public interface c {
        void a(WebView view, String title);
    }
}

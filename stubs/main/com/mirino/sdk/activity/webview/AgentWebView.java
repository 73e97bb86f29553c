// Stands in for the web view library's AgentWebView used by BSSDKWebViewActivity.
package com.mirino.sdk.activity.webview;

import android.content.Context;
import android.webkit.WebView;

public class AgentWebView extends WebView {

    public AgentWebView(Context context) {
        super(context);
    }
}

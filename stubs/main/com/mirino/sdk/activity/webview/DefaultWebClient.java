// Stands in for the web view library's DefaultWebClient used by BSSDKWebViewActivity.
package com.mirino.sdk.activity.webview;

public class DefaultWebClient {

    /**
     * How links to other apps are opened.
     */
    public enum OpenOtherPageWays {
        ASK
    }
}

/*
 * Shows a web page under a toolbar whose title starts as the title extra and then follows the
 * page's own title. startWebView passes url, Referer and title as extras. onCreate sets the
 * layout, initViews reads the extras and views, and initAgentWeb builds an AgentWeb inside the
 * container, with the Referer as a header, the listeners below and an error-page layout.
 * initAgentWeb then wires the back button. Activity results, key presses, pause, resume and
 * destroy are all handed to that one AgentWeb object. A title of exactly 正在跳转 makes the activity
 * finish itself two seconds after opening.
 */
package com.mirino.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mirino.sdk.activity.webview.AgentWeb;
import com.mirino.sdk.activity.webview.AgentWebView;
import com.mirino.sdk.activity.webview.DefaultWebClient;
import com.mirino.sdk.activity.webview.l;
import com.mirino.sdk.utils.ResourceUtils;

public class BSSDKWebViewActivity extends Activity {

    private String url,title;
    private AgentWeb agentWeb;
    private PopupMenu popupMenu;
    LinearLayout container;
    TextView titleView;
    private ImageView backButton;
    /**
     * Only logs page starts, and URL overriding keeps the default WebViewClient behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    private WebChromeClient chromeClient = new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    /**
     * Replaces the toolbar text with the title the page reports, guarded against a missing view.
     */
    private l.c titleListener = new l.c() {
        @Override
        public void a(WebView view, String title) {
            if(titleView!=null){
                titleView.setText(title);
            }
        }
    };

    private void initViews() {
        // Pans the window instead of resizing it when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        this.url = getIntent().getStringExtra("url");
        this.title = getIntent().getStringExtra("title");
        container = findViewById(ResourceUtils.getViewId(this, "container"));
        backButton = findViewById(ResourceUtils.getViewId(this, "iv_webview_back"));
        titleView = findViewById(ResourceUtils.getViewId(this, "toolbar_title"));
        // title must not be null here, because equals is called on it directly.
        titleView.setText(title);
        if(title.equals("正在跳转")){
            // The Handler is created on the main thread during onCreate, so finish runs there 2000
            // ms later.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("Info", "result:" + requestCode + " result:" + resultCode);
        // Results are handed to agentWeb before super sees them.
        agentWeb.a(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "bssdk_activity_web"));
        initViews();
        initAgentWeb();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This and the other lifecycle forwards through agentWeb.u() depend on initAgentWeb having
        // run in onCreate.
        agentWeb.u().c();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true return from agentWeb means the key was consumed. Otherwise normal handling
        // applies, which for Back finishes the activity.
        if (agentWeb.a(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Forwarded before super.onPause, just as onResume forwards before super.onResume.
        agentWeb.u().a();
        super.onPause();
    }

    @Override
    protected void onResume() {
        agentWeb.u().b();
        super.onResume();
    }


    private void initAgentWeb() {
        // A missing Referer extra becomes an empty header value instead of null.
        String referer=getIntent().getStringExtra("Referer");
        if(referer==null){
            referer="";
        }

        // The -1, -1 layout params are MATCH_PARENT in both directions, so the web view fills
        // container. The chain takes this.url at its end, and its result becomes agentWeb, which
        // every lifecycle, key and back-button forward uses.
        this.agentWeb = AgentWeb.a(this)
                .a(container, new LinearLayout.LayoutParams(-1, -1))
                .b()
                .a()
                .a("Referer",referer)
                .a(titleListener)
                .a(chromeClient)
                .a(webViewClient)
                .a(ResourceUtils.getLayoutId(this, "bssdk_agentweb_error_page"), -1)
                .a(AgentWeb.SecurityType.strict)
                .a(new AgentWebView(this))
                .d()
                .a(ResourceUtils.getDrawableId(this,"bssdk_ic_file_download_black_24dp"))
                .a(DefaultWebClient.OpenOtherPageWays.ASK)
                .c()
                .b()
                .a()
                .a(this.url);
        // Wired after agentWeb is assigned, because the click handler calls it.
        setBackClickListener();
    }

    private void setBackClickListener(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes only when agentWeb.a() returns false. A true return keeps the activity
                // open.
                if(!agentWeb.a()){
                    finish();
                }
            }
        });
    }

    /**
     * Uses plain startActivity, so no result comes back to the caller.
     */
    public static void startWebView(Context context, String url,String referer,String title) {
        Intent intent = new Intent(context, BSSDKWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("Referer", referer);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
}

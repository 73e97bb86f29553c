/*
 * Hosts the SDK's login or payment screen as a fragment inside a window sized like a floating
 * panel. Callers launch it with startWithExtra (a jump code plus a string) or startWithPayParams
 * (a jump code plus a map of pay parameters). Both launchers share one one-second throttle and
 * start the activity for result with BSSDK.REQUESTCODE. onCreate stores the activity in instance,
 * and initViews reads the extras, sets the layout and sizes the window for the current
 * orientation. showContent then places the fragment chosen by the jump code. Back presses are
 * decided by the back-stack depth that replaceFragment builds, and activity results go on to
 * ActivityResultRouter and the pay fragment.
 */
package com.mirino.sdk.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.mirino.sdk.BSSDK;
import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.even.EventManager;
import com.mirino.sdk.ui.main.fragment.MainFragment;
import com.mirino.sdk.ui.main.fragment.SubPageFragment;
import com.mirino.sdk.pay.ActivityResultRouter;
import com.mirino.sdk.pay.dialog.PayDialogFragment;
import com.mirino.sdk.crash.ExceptionReporter;
import com.mirino.sdk.utils.DimenUtils;
import com.mirino.sdk.utils.ResourceUtils;

import java.util.HashMap;

public class BSSDKShowActivity extends Activity {
    /**
     * Points at the most recently created instance. It is assigned in onCreate and is not reset
     * anywhere in this class.
     */
    public static BSSDKShowActivity instance;

    public static final int CODE_LOGIN = 1050;
    public static final int CODE_PAY = 1060;
    public static final int CODE_FRAGMENT_THREE = 1070;
    public static final int CODE_FRAGMENT_FOUR = 1080;
    public static final int CODE_FRAGMENT_FIVE = 1090;

    public static int selectedPayTypePosition = 0;
    /**
     * Time of the last accepted launch, shared by both start methods. Starting at 0 lets the first
     * call pass, because the current time is far more than 1000 ms past zero.
     */
    private static long lastStartTime = 0L;

    private static final String EXTRA_JUMP_CODE = "jumpcode";
    private static final String EXTRA_DATA = "extra";
    private static final String EXTRA_PAY_CODE = "paycode";

    private int jumpCode;
    private String extraValue;
    private MainFragment fragment;
    /**
     * Set only for CODE_PAY, so onActivityResult must null-check it.
     */
    private PayDialogFragment payFragment;
    /**
     * Null when the intent has no pay-parameter extra, because getSerializableExtra then returns
     * null. It is an empty map when the cast in initViews throws.
     */
    private HashMap<String,String> payParams;

    /**
     * 指定extraCode显示不同的fragment
     */
    private void showContent() {
        // Only CODE_LOGIN and CODE_PAY put a fragment in the container, so any other non-zero
        // code leaves it empty. Zero is what getIntExtra returns when the extra is missing, and that case is
        // reported.
        if(jumpCode!=0){
            if(jumpCode==CODE_LOGIN){
                fragment = MainFragment.newInstance("","");
                replaceFragment(fragment, ResourceUtils.getViewId(this, "fl_sdk_parent"));
            }
            if(jumpCode==CODE_PAY){
                payFragment = PayDialogFragment.newInstance(payParams);
                replaceFragment(payFragment, ResourceUtils.getViewId(BSSDKShowActivity.this, "fl_sdk_parent"));
            }
        }else {
            ExceptionReporter.getInstance().reportError(new RuntimeException("activity extraCode is 0"));
        }

    }

    /**
     * 横屏布局
     */
    private void setLandscapeLayout(){
        // Height is the smaller of 90% of the display height in pixels and 360 dp in pixels, and
        // width is a fixed 376 dp. Example: on a 720 px tall display where dp2px(360) returns 720,
        // 720 × 0.9 = 648 is smaller, so the window is 648 px high.
        int maxHeight = 360;
        int maxWidth = 376;

        Display d = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = (int) Math.min(d.getHeight() * 0.9, DimenUtils.dp2px(maxHeight));
        p.width = DimenUtils.dp2px(maxWidth);
        p.alpha = 1.0f;
        p.dimAmount = 0.5f;
        getWindow().setAttributes(p);
    }

    /**
     * 竖屏布局
     */
    private void setPortraitLayout(){
        // Portrait uses a fixed 310 × 361 dp size with no cap from the display height, unlike the
        // landscape layout.
        int maxHeight = 361;
        int maxWidth = 310;

        Display d = getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.height = DimenUtils.dp2px(maxHeight);
        p.width = DimenUtils.dp2px(maxWidth);
        p.alpha = 1.0f;
        p.dimAmount = 0.5f;
        getWindow().setAttributes(p);
    }

    /**
     * 初始化View
     */
    private void initViews(){
        // A missing jump code reads as 0, which showContent reports as an error.
        this.jumpCode = getIntent().getIntExtra(EXTRA_JUMP_CODE,0);
        this.extraValue = getIntent().getStringExtra(EXTRA_DATA);
        try {
            // The unchecked cast fails only when the extra holds some other Serializable type, and
            // that case falls back to an empty map.
            payParams = (HashMap<String,String>) getIntent().getSerializableExtra(EXTRA_PAY_CODE);
        }catch (Exception e){
            payParams = new HashMap<>();
        }
        // Taps outside the window do not close it, so onKeyDown decides when the activity
        // finishes.
        setFinishOnTouchOutside(false);
        // The layout must contain the fl_sdk_parent container that showContent fills.
        setContentView(ResourceUtils.getLayoutId(this, "bssdk_activity_show"));
        // Any other orientation value leaves the window at the size the layout and theme give it.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscapeLayout();
        }else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            setPortraitLayout();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Results go to ActivityResultRouter first. They then go to the pay fragment directly,
        // which exists only for CODE_PAY.
        ActivityResultRouter.onActivityResult(this,requestCode,resultCode,data);
        if(payFragment !=null)
          payFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Called only when the activity handles orientation changes itself. It then resizes the
        // window in place instead of being recreated, so the fragments and the back stack survive.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            setPortraitLayout();
        }
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            setLandscapeLayout();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance=this;
        initViews();
        // showContent needs the jumpCode, payParams and container view that initViews prepares, so
        // it must run after initViews.
        showContent();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back closes the activity instead of popping when the stack is at its base depth for
            // the code: two entries for CODE_LOGIN, after posting event 6, and one entry for
            // CODE_PAY. Popping that last entry would leave an empty window.
            if(jumpCode==CODE_LOGIN&&getFragmentManager().getBackStackEntryCount()==2){
                EventManager.getInstance().post(6,"");
                finish();
                return true;
            }
            if(jumpCode==CODE_PAY&&getFragmentManager().getBackStackEntryCount()==1){
                finish();
                return true;
            }
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                FragmentManager.BackStackEntry stackEntry = getFragmentManager().getBackStackEntryAt(getFragmentManager().getBackStackEntryCount() - 1);
                // When the top entry is a SubPageFragment, Back returns the main fragment to page
                // 0 instead of popping. This uses fragment, which is set only when jumpCode is
                // CODE_LOGIN.
                if (stackEntry != null && TextUtils.equals(stackEntry.getName(), SubPageFragment.class.getSimpleName())) {
                    fragment.showPage(0);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call replaces the container's fragment and pushes a back-stack entry named
     * fragment.name, so the stack depth counts the fragments shown. onKeyDown relies on that depth
     * and on entry names matching SubPageFragment's simple class name. The parameter hides the
     * field of the same name.
     */
    public void replaceFragment(BaseFragment fragment, int containId) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(containId, fragment);
        transaction.addToBackStack(fragment.name);
        transaction.commit();
    }

    public static void startWithExtra(Activity activity, int extraCode, String stringExtra) {

        // Drops any launch less than 1000 ms after the last accepted one, without updating the
        // stamp. Example: after a launch accepted at 10 000 ms, a call at 10 600 ms is ignored
        // (600 < 1000), and a call at 11 000 ms passes (1000 is not below 1000).
        long now = System.currentTimeMillis();
        if (now - lastStartTime < 1000L) {
            return;
        }
        lastStartTime = now;
        Intent intent = new Intent(activity, BSSDKShowActivity.class);
        intent.putExtra(EXTRA_JUMP_CODE, extraCode);
        intent.putExtra(EXTRA_DATA, stringExtra);
        // Started for result so the caller receives this activity's result under
        // BSSDK.REQUESTCODE.
        activity.startActivityForResult(intent,BSSDK.REQUESTCODE);
    }

    /**
     * 跳转 fragment
     */
    public static void startWithPayParams(Activity activity,int extraCode,HashMap payParams){
        long now = System.currentTimeMillis();
        if (now - lastStartTime < 1000L) {
            return;
        }
        lastStartTime = now;
        Intent intent = new Intent(activity, BSSDKShowActivity.class);
        intent.putExtra(EXTRA_JUMP_CODE, extraCode);
        // The map travels as a Serializable extra and is read back as a HashMap in initViews.
        intent.putExtra(EXTRA_PAY_CODE,payParams);
        activity.startActivityForResult(intent,BSSDK.REQUESTCODE);
    }
}

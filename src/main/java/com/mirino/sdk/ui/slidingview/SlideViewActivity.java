/*
 * Hosts the sliding panel. onCreate inflates the slide-view layout, aligns the window to the start
 * edge and adds a SlideFragment to its container. finish plays a slide-out animation. The static
 * instance field holds the most recently created activity.
 */
package com.mirino.sdk.ui.slidingview;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.ui.slidingview.nickname.SlideFragment;
import com.mirino.sdk.utils.ResourceUtils;

public class SlideViewActivity extends Activity {

    /**
     * Assigned in onCreate to the latest created activity; nothing in this class resets it.
     */
    public static SlideViewActivity instance;

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so this exit animation replaces the default one; 0 means no
        // enter animation.
        overridePendingTransition(0, ResourceUtils.getAnimId(this, "slide_out_left"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(this).inflate(ResourceUtils.getLayoutId(this, "bssdk_layout_slideview"), null);
        instance=this;
        // 设置window窗体的属性
        Window window = this.getWindow();
        if (window != null) {
            window.getAttributes().gravity = Gravity.START;
        }
        setContentView(rootView);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        BaseFragment fragment = SlideFragment.newInstance();
        // The fragment's tag field is reused as the transaction tag, so the fragment can be found
        // by that tag later.
        transaction.add(ResourceUtils.getViewId(this, "fl_slidingview_parent"), fragment, fragment.tag);
        transaction.commit();
    }

}

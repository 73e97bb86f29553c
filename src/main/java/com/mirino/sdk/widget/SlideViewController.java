/*
 * Binds a left-side slide panel and a floating ball to an activity and serves as the
 * FragmentNavigator for pages inside the panel. attach builds both once, then setupListeners wires
 * them together. Opening the panel pushes the first page if none is shown, then hides the ball and
 * refreshes SlideFragment pages. Closing brings the ball back and hides the keyboard. detach tears
 * both down and clears their fields so that a later attach rebuilds them.
 */
package com.mirino.sdk.widget;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mirino.sdk.base.BaseFragment;
import com.mirino.sdk.base.FragmentNavigator;
import com.mirino.sdk.ui.slidingview.SlideViewActivity;
import com.mirino.sdk.ui.slidingview.nickname.SlideFragment;
import com.mirino.sdk.utils.DimenUtils;
import com.mirino.sdk.utils.FragmentStack;
import com.mirino.sdk.utils.ResourceUtils;
import com.mirino.sdk.widget.floating.FloatBallManager;
import com.mirino.sdk.widget.floating.FloatBallPrefs;
import com.mirino.sdk.widget.floatview.floatball.FloatBallCfg;
import com.mirino.sdk.widget.floatview.menu.FloatBallMenu;

import java.util.List;

public class SlideViewController implements FragmentNavigator {

    private Activity activity;

    public BSSlideView slideView;//侧滑view

    public FloatBallManager floatBallManager;

    /**
     * Throttles ball taps: false for 1000 ms after a launch.
     */
    private boolean startEnabled = true; // 开始活动状态
    public void attach(@NonNull Activity activity) {
        // The activity is updated on every call, but the views are built only on the first attach
        // after construction or after detach.
        this.activity = activity;
        if (slideView != null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bssdk_layout_slideview"),null);

        slideView = BSSlideView.createWithPosition(activity, BSSlideView.Position.LEFT);
        slideView.setFocusable(true);
        // Order matters: setContentView must precede adjustForOrientation, whose setMenuWidth
        // needs the content view and attached layout params, and initFloatBall must precede
        // setupListeners, which uses floatBallManager.
        slideView.setContentView(activity, view);
        slideView.adjustForOrientation(activity.getResources().getConfiguration());
        initFloatBall(true);
        setupListeners();
    }

    public void popAllBackStack() {
        // The count is taken once; each popBackStackImmediate removes one entry synchronously, so
        // the stack is empty when the loop ends.
        int stackSize = getFragmentManager(activity).getBackStackEntryCount();
        for (int i = 0; i < stackSize; i++) {
            getFragmentManager(activity).popBackStackImmediate();
        }
    }

    public void showFloatBall() {
        if (floatBallManager != null) {
            floatBallManager.show();
        }
    }

    private void setupListeners() {
        // The tap that opens SlideViewActivity is wired only when the ball menu has no items.
        if (floatBallManager.getMenuSize() == 0) {
            floatBallManager.setOnFloatBallClickListener(new FloatBallManager.OnFloatBallClickListener() {
                @Override
                public void onFloatBallClick() {
                    // Repeated taps within a second start the activity only once.
                    if (startEnabled) {
                        startEnabled = false;
                        activity.startActivity(new Intent(activity, SlideViewActivity.class));
                        activity.overridePendingTransition(ResourceUtils.getAnimId(activity, "slide_in_left"), 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startEnabled = true;
                            }
                        }, 1000);
                    }
                }
            });
        }

        slideView.setOnSlideViewStateListener(new BSSlideView.OnSlideViewStateListener() {
            @Override
            public void onOpenStart(BSSlideView slideView) {
                int stackSize = getFragmentManager(activity).getBackStackEntryCount();
                // The first page is added only when the back stack is empty, so reopening keeps
                // the page that was left.
                if (stackSize <= 0) {
                    switchFragment(null, SlideFragment.newInstance(), "fl_slidingview_parent");
                }
            }

            @Override
            public void onOpenEnd(BSSlideView slideView) {
                hideFloatBall();
                // 如果开了新的界面，并是当前统一管理的界面，就需要更新UI.
                List<Fragment> fragments = FragmentStack.getInstance().getFragments();
                if (fragments != null && !fragments.isEmpty()) {
                    for (Fragment f : fragments) {
                        // Only SlideFragment entries in the shared stack are refreshed, through
                        // BaseFragment.
                        if (f instanceof SlideFragment) {
                            ((BaseFragment) f).refresh();
                        }
                    }
                }
            }

            @Override
            public void onCloseStart(BSSlideView slideView) {
            }

            @Override
            public void onCloseEnd(BSSlideView slideView) {
                showFloatBall();
                // Hides the keyboard from whichever view holds focus; nothing happens if no view
                // does.
                toggleKeyboard(activity.getCurrentFocus(), false);
            }
        });
        slideView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Any key event, down or up, closes an open panel and is consumed there; with the
                // panel closed, false lets the event continue to other handlers.
                if (slideView.isOpen()) {
                    slideView.close();
                    return true;
                }
                return false;
            }
        });
    }

    private void toggleKeyboard(View target, boolean show) {
        InputMethodManager keyboard = ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
        // A null service or a null target makes this do nothing.
        if (keyboard != null && target != null) {
            if (show) {
                target.requestFocus();
                keyboard.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT);
            } else {
                keyboard.hideSoftInputFromWindow(target.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public void initFloatBall(boolean hasMenu) {
        int size = DimenUtils.dpToPx(55);
        Drawable logoDrawable = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "bssdk_slidingview_logo_icon"));
        // A 55 dp ball, by default at the left top at y 200; the two saved prefs below override
        // the gravity and y when they are present.
        FloatBallCfg ballCfg = new FloatBallCfg(size, logoDrawable, FloatBallCfg.Gravity.LEFT_TOP, 200);

        ballCfg.setGravity(FloatBallPrefs.getInt(activity, "hintLocation", FloatBallCfg.Gravity.LEFT_TOP.getGravity()));
        ballCfg.setOffsetY(FloatBallPrefs.getInt(activity, "locationY", 200));

        if (hasMenu) {
            // The menu item size is 180 × 40 dp.
            int menuWidth = DimenUtils.dpToPx(180);
            int menuHeight = DimenUtils.dpToPx(40);
            FloatBallMenu menu = new FloatBallMenu(menuWidth, menuHeight);
            floatBallManager = new FloatBallManager(activity, ballCfg, menu);
        } else {
            floatBallManager = new FloatBallManager(activity, ballCfg);
        }
    }

    public void detach() {
        // The ball is hidden before it is destroyed; nulling both fields lets the next attach
        // build fresh views.
        slideView.removeAllViews();
        floatBallManager.hide();
        floatBallManager.destroy();
        floatBallManager = null;
        slideView = null;
    }

    public void hideFloatBall() {
        if (floatBallManager != null) {
            floatBallManager.hide();
        }
    }

    @Override
    public void addFragment(BaseFragment srcFragment, String tag) {

    }

    @Override
    public void switchFragment(BaseFragment srcFragment, BaseFragment distFragment, String containerName) {
        // Clears the stack first, so the new fragment becomes its only entry and Back pops
        // straight out of it.
        popAllBackStack();

        FragmentTransaction ft = beginTransaction(activity);
        // Enter, exit, pop-enter and pop-exit animations, in that order.
        ft.setCustomAnimations(ResourceUtils.getAnimId(activity, "bssdk_slide_left_in"),
                ResourceUtils.getAnimId(activity, "bssdk_slide_left_out"),
                ResourceUtils.getAnimId(activity, "bssdk_slide_right_in"),
                ResourceUtils.getAnimId(activity, "bssdk_slide_right_out"));
        // The container id is looked up by resource name; the fragment's tag names both the
        // fragment and its back-stack entry.
        ft.add(ResourceUtils.getViewId(activity, containerName), distFragment, distFragment.tag);
        ft.addToBackStack(distFragment.tag);
        if (srcFragment != null) {
            ft.hide(srcFragment);
        }
        // commit is asynchronous, so the fragment appears on a later main-thread pass.
        ft.commit();
    }

    @Override
    public FragmentManager getFragmentManager(Activity activity) {
        return activity.getFragmentManager();
    }

    @Override
    public FragmentTransaction beginTransaction(Activity activity) {
        return activity.getFragmentManager().beginTransaction();
    }
}

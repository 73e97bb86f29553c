/*
 * Builds a clickable image from a FloatBallCfg and adds it to the activity's content view, then
 * lets callers show, hide or remove it. The constructor copies the config into layout params once,
 * so later changes to the config do not move an existing ball. A tap reaches whatever listener is
 * set at that moment. The public visible flag is kept in step by the constructor, show, hide and
 * destroy.
 */
package com.mirino.sdk.widget.floating;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mirino.sdk.widget.floatview.floatball.FloatBallCfg;
import com.mirino.sdk.widget.floatview.menu.FloatBallMenu;

/**
 * The floating ball, laid over the activity's content at the configured side and offset.
 */
public class FloatBallManager {

    public interface OnFloatBallClickListener {
        void onFloatBallClick();
    }

    public boolean visible;
    private ImageView ball;
    private FloatBallMenu menu;
    private OnFloatBallClickListener clickListener;

    public FloatBallManager(Activity activity, FloatBallCfg cfg) {
        ball = new ImageView(activity);
        ball.setImageDrawable(cfg.icon);
        // Width and height both take cfg.size, so the ball is square; only a top margin is set, so
        // offsetY pushes it down from its gravity edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(cfg.size, cfg.size, cfg.gravity);
        params.topMargin = cfg.offsetY;
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after construction; a tap
                // with none set does nothing.
                if (clickListener != null) {
                    clickListener.onFloatBallClick();
                }
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ball, params);
        visible = true;
    }

    public FloatBallManager(Activity activity, FloatBallCfg cfg, FloatBallMenu menu) {
        this(activity, cfg);
        this.menu = menu;
    }

    public void setOnFloatBallClickListener(OnFloatBallClickListener listener) {
        this.clickListener = listener;
    }

    public int getMenuSize() {
        // Zero when the two-argument constructor was used.
        return menu == null ? 0 : menu.items.size();
    }

    public void show() {
        ball.setVisibility(View.VISIBLE);
        // Brought to front so views added to the content later do not cover it.
        ball.bringToFront();
        visible = true;
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the ball takes no layout space while hidden.
        ball.setVisibility(View.GONE);
        visible = false;
    }

    public void destroy() {
        // The parent is null after an earlier destroy, so a repeat call skips the removal and only
        // clears the flag.
        if (ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
        visible = false;
    }
}

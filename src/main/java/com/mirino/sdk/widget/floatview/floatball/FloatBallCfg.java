/*
 * Holds the ball's size, icon, Android gravity flags and vertical offset, which FloatBallManager
 * copies once when it builds the ball. Setters after that do not affect a ball already shown.
 */
package com.mirino.sdk.widget.floatview.floatball;

import android.graphics.drawable.Drawable;

/**
 * Size, icon, side and vertical offset of the floating ball.
 */
public class FloatBallCfg {

    /**
     * Maps a named corner to its android.view.Gravity flags; LEFT_TOP is the only value.
     */
    public enum Gravity {
        LEFT_TOP(android.view.Gravity.LEFT | android.view.Gravity.TOP);

        private final int gravity;

        Gravity(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }

    public int size;
    public Drawable icon;
    public int gravity;
    public int offsetY;

    public FloatBallCfg(int size, Drawable icon, Gravity gravity, int offsetY) {
        this.size = size;
        this.icon = icon;
        // Stored as the raw int flags, so setGravity can later take any Gravity combination, not
        // just the enum's.
        this.gravity = gravity.getGravity();
        this.offsetY = offsetY;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}

/*
 * Plain holder for a menu's width, height and item views; items is created empty and filled by
 * callers, and FloatBallManager only reads its size.
 */
package com.mirino.sdk.widget.floatview.menu;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu opened from the floating ball: its size and its items.
 */
public class FloatBallMenu {

    public int width;
    public int height;
    public final List<View> items = new ArrayList<>();

    public FloatBallMenu(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

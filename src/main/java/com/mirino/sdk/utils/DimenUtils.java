/*
 * Converts dp to pixels and reports screen and status bar sizes, caching the screen size in static
 * fields until refreshScreenSize replaces it.
 */
package com.mirino.sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 尺寸换算与屏幕尺寸
 */
public class DimenUtils {

    private static int screenWidth;
    private static int screenHeight;

    public static int dp2px(float dp) {
        // Uses the system display density and adds 0.5 before truncating, so 10dp at density 2.75
        // gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(int dp) {
        return dp2px(dp);
    }

    public static int getScreenWidth() {
        // Zero marks a value not yet read, so the size is read once and then reused.
        if (screenWidth == 0) {
            screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        }
        return screenHeight;
    }

    public static void refreshScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status bar dimension by name and gives 0 when it is absent.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}

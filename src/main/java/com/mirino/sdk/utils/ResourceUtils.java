package com.mirino.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.support.annotation.Nullable;

/**
 * 资源管理类
 */
public class ResourceUtils {

    /**
     * 获取该资源对应正确的资源ID
     *
     * @param context 上下文
     * @param type    资源类型
     * @param name    资源名称
     * @return 资源ID
     */
    public static int getResourceId(Context context, String type, String name) {
        // 0 is returned when the package cannot be resolved, and getIdentifier also gives 0 for an
        // unknown name.
        int resId = 0;
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            // Resources are fetched for the app's own package through PackageManager instead of
            // context.getResources().
            Resources res = pm.getResourcesForApplication(packageName);
            resId = res.getIdentifier(name, type, packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return resId;
    }

    /**
     * 根据color名称获取ID
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getColorId(Context context, String identify) {
        // Every lookup below searches the app's own package by name and type and returns 0 when no
        // such resource exists.
        return context.getApplicationContext().getResources().getIdentifier(identify, "color", context.getPackageName());
    }

    /**
     * 根据dimens名称获取ID
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getDimenId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "dimen", context.getPackageName());
    }

    /**
     * 根据drawable名称获得ID
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getDrawableId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "drawable", context.getPackageName());
    }

    /**
     * 获取View的Id
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getViewId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "id", context.getPackageName());
    }

    /**
     * 获取view 相对应的layout名称
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getLayoutId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "layout", context.getPackageName());
    }

    /**
     * 根据String名称获得对应的id
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getStringId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "string", context.getPackageName());
    }

    /**
     * 根据Style名称获得Id
     *
     * @param context  上下文
     * @param identify identify
     * @return id
     */
    public static int getStyleId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "style", context.getPackageName());
    }


    /**
     * 从styleable资源中获取id
     *
     * @param context   上下文
     * @param fieldName field name
     * @return array
     */
    @Nullable
    public static int[] getStyleableArray(Context context, String fieldName) {
        try {
            // Reflects on the generated R$styleable class of the app package; fieldName must match
            // a generated array field name exactly. A null context or any lookup failure gives
            // null.
            return context == null ? null : (int[]) Class.forName(context.getPackageName() + ".R$styleable")
                    .getDeclaredField(fieldName).get(null);
        } catch (Throwable e) {
            return null;
        }
    }

    public static int getStyleableId(Context context, String fieldName) {
        try {
            // Same reflection for an index field; the cast unboxes the Integer. A null context, an
            // absent field or an array field all give 0.
            return context == null ? 0 : (int) Class.forName(context.getPackageName() + ".R$styleable")
                    .getDeclaredField(fieldName).get(null);
        } catch (Throwable e) {
            return 0;
        }
    }

    public static int getAnimId(Context context, String identify) {
        return context.getApplicationContext().getResources().getIdentifier(identify, "anim", context.getPackageName());
    }
}

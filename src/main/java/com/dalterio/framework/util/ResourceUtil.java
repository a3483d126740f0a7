/*
 * Looks resources up by name and type in the app's own package and returns the int id.
 * getIdentifier returns 0 when no such resource exists, so a wrong name yields 0 rather than an
 * exception.
 */
package com.dalterio.framework.util;

import android.content.Context;

/**
 * Finds the SDK's resources by name.
 */
public class ResourceUtil {

    private static int getId(String name, String type, Context context) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(String name, Context context) {
        return getId(name, "layout", context);
    }

    public static int getViewId(String name, Context context) {
        return getId(name, "id", context);
    }

    public static int getStringId(String name, Context context) {
        return getId(name, "string", context);
    }

    public static int getDrawableId(String name, Context context) {
        return getId(name, "drawable", context);
    }
}

/*
 * Looks up layout, string and view resource ids by name at runtime in the app's own package.
 * getIdentifier returns 0 when no resource of that name and type exists.
 */
package com.e.a.c;

import android.content.Context;

public class ResourceIds {
    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }


    public static int getViewId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }


}

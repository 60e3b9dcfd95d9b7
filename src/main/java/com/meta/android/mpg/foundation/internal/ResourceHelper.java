/*
 * Resolves string, id and layout resources by name at runtime against the Context stored by init.
 * Every method reads that static field, so init must have run first or they throw a
 * NullPointerException.
 */
package com.meta.android.mpg.foundation.internal;

import android.content.Context;

/**
 * Looks the library's resources up by name in the app's package. The app's Context comes from
 * init, which BaseMvpView calls with the activity it is given.
 */
public class ResourceHelper {

    /**
     * Holds the application Context rather than the activity passed to init.
     */
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static String getString(String name) {
        return context.getString(getIdentifier(name, "string"));
    }

    public static String formatString(String name, Object... args) {
        return context.getString(getIdentifier(name, "string"), args);
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    /**
     * getIdentifier gives 0 for an unknown name, and getString then throws
     * Resources.NotFoundException; the lookup uses the app's package name, so the resources must
     * be in the app's merged resources.
     */
    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

}

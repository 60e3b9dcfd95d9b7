/*
 * True only for an activity that exists, isn't finishing and isn't destroyed.
 */
package com.meta.android.mpg.mix.util;

import android.app.Activity;

public class ActivityUtils {

    public static boolean isActivityValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

}

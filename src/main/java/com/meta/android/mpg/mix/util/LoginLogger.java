/*
 * Writes its arguments, joined by single spaces, as one debug line tagged MpgLogin.
 */
package com.meta.android.mpg.mix.util;

import android.text.TextUtils;
import android.util.Log;

public class LoginLogger {

    private static final String TAG = "MpgLogin";

    public static void log(Object... msgs) {
        Log.d(TAG, TextUtils.join(" ", msgs));
    }

}

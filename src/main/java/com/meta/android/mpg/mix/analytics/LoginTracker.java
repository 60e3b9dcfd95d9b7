/*
 * Records login events by passing the event name and its arguments to LoginLogger, which joins
 * them with spaces; a null argument shows as null.
 */
package com.meta.android.mpg.mix.analytics;

import com.meta.android.mpg.mix.util.LoginLogger;

/**
 * Stand-in for the analytics service, which is not part of this library: each event only goes to
 * the log.
 */
public class LoginTracker {

    public static void trackLogin(String type, String phone, String extra) {
        LoginLogger.log("trackLogin", type, phone, extra);
    }

    public static void trackLoginSuccess(String type) {
        LoginLogger.log("trackLoginSuccess", type);
    }

}

/*
 * Reads MetaApp's account with one synchronous ContentResolver query on the calling thread. The
 * first row becomes exactly one MetaAppLoginCallback call: a failure with code 4 when nothing
 * answers, a failure with the row's code and msg when that code isn't 0, and otherwise a success
 * with the account columns.
 */
package com.meta.android.mpg.account.internal.feature.login;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import com.meta.android.mpg.mix.login.MetaAppLoginCallback;
import com.meta.android.mpg.mix.metaapp.MetaAppManager;

/**
 * Asks MetaApp for the account signed in to it through the ContentProvider MetaApp offers at
 * ACCOUNT_URI: one row of COLUMNS, code 0 with the account, or MetaApp's code and msg.
 */
public class MetaAppLoginInvoker {

    public static final Uri ACCOUNT_URI = Uri.parse("content://" + MetaAppManager.METAAPP_PACKAGE + ".login/account");
    private static final String[] COLUMNS = {"code", "msg", "isLogin", "openId", "accessToken", "secId", "ssoid"};

    public static void invokeLogin(Activity activity, MetaAppLoginCallback callback) {
        // Try-with-resources closes the cursor and skips the close when query returns null.
        try (Cursor cursor = activity.getContentResolver().query(ACCOUNT_URI, COLUMNS, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                callback.onMetaAppLoginFail(4, "metaApp did not answer");
            } else if (cursor.getInt(0) != 0) {
                // Columns are read by position in COLUMNS order (0 code, 1 msg, 2 isLogin, 3 to 6
                // openId, accessToken, secId, ssoid), so reordering COLUMNS breaks these indices.
                callback.onMetaAppLoginFail(cursor.getInt(0), cursor.getString(1));
            } else {
                callback.onMetaAppLoginSuccess(cursor.getInt(2) == 1, cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6));
            }
        }
    }

}

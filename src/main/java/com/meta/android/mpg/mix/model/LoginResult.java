/*
 * Wraps the JSON data of a successful login. toString shows only uid, or an empty uid when it is
 * absent, for example LoginResult{uid=u13800138000}.
 */
package com.meta.android.mpg.mix.model;

import org.json.JSONObject;

/**
 * The account the sign-in server answers: uid, phone and token.
 */
public class LoginResult {

    public final JSONObject account;

    public LoginResult(JSONObject account) {
        this.account = account;
    }

    @Override
    public String toString() {
        return "LoginResult{uid=" + account.optString("uid") + "}";
    }

}

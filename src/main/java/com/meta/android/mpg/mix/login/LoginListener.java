/*
 * Receives a login failure as a numeric code and a message.
 */
package com.meta.android.mpg.mix.login;

public interface LoginListener {

    void loginFail(int code, String msg);

}

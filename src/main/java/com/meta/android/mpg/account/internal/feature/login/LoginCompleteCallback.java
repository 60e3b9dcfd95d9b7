/*
 * Called with no arguments once the user is logged in.
 */
package com.meta.android.mpg.account.internal.feature.login;

public interface LoginCompleteCallback {

    void onLoggedIn();

}

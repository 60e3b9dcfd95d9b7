/*
 * Result of MetaAppLoginInvoker: MetaApp's failure code and message, or its account fields.
 */
package com.meta.android.mpg.mix.login;

public interface MetaAppLoginCallback {

    void onMetaAppLoginFail(int code, String msg);

    void onMetaAppLoginSuccess(boolean isLogin, String openId, String accessToken, String secId, String ssoid);

}

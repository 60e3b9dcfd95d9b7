/*
 * Callbacks through which the phone login presenter reports login results and SMS code request
 * outcomes to its view.
 */
package com.meta.android.mpg.mix.phonelogin;

import com.meta.android.mpg.foundation.mvp.MvpView;
import com.meta.android.mpg.mix.model.LoginResult;

public interface PhoneLoginContract extends MvpView {

    void onLoginSuccess(LoginResult result);

    void onLoginFail(int code, String msg);

    void onSmsCodeResult(boolean success);

}

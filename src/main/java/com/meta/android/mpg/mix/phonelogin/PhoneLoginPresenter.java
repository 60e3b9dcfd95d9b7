/*
 * Presenter for phone number login that checks the view's input, shows loading and forwards each
 * request to PhoneAccountManager.getInstance(). Every asynchronous result first hides loading. It
 * then goes to the view through PhoneLoginContract, and each of those calls is guarded by a null
 * check on view.
 */
package com.meta.android.mpg.mix.phonelogin;

import android.text.TextUtils;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BasePresenter;
import com.meta.android.mpg.mix.account.PhoneAccountManager;
import com.meta.android.mpg.mix.analytics.LoginTracker;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.util.LoginLogger;

public class PhoneLoginPresenter extends BasePresenter<PhoneLoginContract> implements PhoneLoginPresenterContract {

    public PhoneLoginPresenter(PhoneLoginContract view) {
        super(view);
    }

    /**
     * An empty phone or code stops here with a toast, before any tracking or network call; unlike
     * requestSmsCode, the phone length is not checked.
     */
    public void loginByPhone(String phone, String code) {
        if (TextUtils.isEmpty(phone)) {
            showToast(ResourceHelper.getString("mpg_please_input_phone"));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast(ResourceHelper.getString("mpg_please_input_code"));
            return;
        }
        LoginTracker.trackLogin("3", phone, "");
        showLoading();
        // Both callbacks hide the loading indicator first, so it is cleared on success and failure
        // alike, then hand the outcome to the view.
        PhoneAccountManager.getInstance().loginByPhone(phone, code, new ResultCallback<LoginResult>() {
            @Override
            public void onFail(int errCode, String msg) {
                hideLoading();
                if (view != null) {
                    view.onLoginFail(errCode, msg);
                }
            }

            @Override
            public void onSuccess(LoginResult result) {
                hideLoading();
                if (view != null) {
                    view.onLoginSuccess(result);
                }
            }
        });
    }

    public void requestSmsCode(String account) {
        // Requires exactly 11 characters, so a 10-character entry shows the same input-phone toast
        // and sends no request.
        if (TextUtils.isEmpty(account) || account.length() != 11) {
            showToast(ResourceHelper.getString("mpg_please_input_phone"));
            return;
        }
        showLoading();
        PhoneAccountManager.getInstance().requestSmsCode(account, new ResultCallback<Boolean>() {
            @Override
            public void onFail(int code, String msg) {
                LoginLogger.log("getSmsCode fail", msg);
                hideLoading();
                showToast(ResourceHelper.getString("mpg_get_sms_code_fail"));
                if (view != null) {
                    view.onSmsCodeResult(false);
                }
            }

            @Override
            public void onSuccess(Boolean result) {
                // A false result counts as failure: it logs, toasts the failure text and reports
                // false, so the view starts no countdown.
                LoginLogger.log(result ? "getSmsCode success" : "getSmsCode fail");
                hideLoading();
                showToast(ResourceHelper.getString(result ? "mpg_get_sms_code_success" : "mpg_get_sms_code_fail"));
                if (view != null) {
                    view.onSmsCodeResult(result);
                }
            }
        });
    }

}

/*
 * Login screen with two modes: phone number plus SMS code, handled through PhoneLoginPresenter,
 * and a quick login that goes through MetaApp. start builds the view, stores the listener and
 * completion callback, and shows it; initView then finds the widgets, fills in phone mode and
 * binds the clicks. The enter button acts on quickLoginMode, and presenter results come back
 * through the PhoneLoginContract methods. Failures go to loginListener, while a successful login
 * destroys the view and calls loginCallback. A 60 second countdown locks the get-code text after a
 * successful SMS request and is cancelled on destroy.
 */
package com.meta.android.mpg.mix.phonelogin;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.login.LoginCompleteCallback;
import com.meta.android.mpg.account.internal.feature.login.MetaAppLoginInvoker;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.foundation.mvp.BaseMvpView;
import com.meta.android.mpg.foundation.view.LoadingView;
import com.meta.android.mpg.mix.account.PhoneAccountManager;
import com.meta.android.mpg.mix.analytics.LoginTracker;
import com.meta.android.mpg.mix.listener.SingleClickListener;
import com.meta.android.mpg.mix.login.LoginListener;
import com.meta.android.mpg.mix.login.MetaAppLoginCallback;
import com.meta.android.mpg.mix.metaapp.MetaAppManager;
import com.meta.android.mpg.mix.model.LoginResult;
import com.meta.android.mpg.mix.util.ActivityUtils;
import com.meta.android.mpg.mix.util.LoginLogger;

public class PhoneLoginView extends BaseMvpView<PhoneLoginPresenter> implements PhoneLoginContract {

    public static final String TAG = "PhoneLoginView";

    private LoadingView loadingView;
    private TextView switchText;
    private LinearLayout promptLayout;
    private Button downloadButton;
    private LinearLayout loginLayout;
    /**
     * Decides what the enter button does; it starts false, so the screen opens in phone mode, and
     * is reset to false when MetaApp is not installed.
     */
    private boolean quickLoginMode = false;
    private EditText phoneEditText;
    private EditText codeEditText;
    private TextView getCodeText;
    private Button enterButton;
    private ImageView closeImageView;
    private LoginListener loginListener;
    /**
     * Only one countdown runs at a time: startCountdown cancels the previous timer, and
     * onDestroyView cancels and clears it.
     */
    private CountDownTimer countDownTimer;
    private LinearLayout phoneLayout;
    private LinearLayout codeLayout;
    private LoginCompleteCallback loginCallback;
    /**
     * Set true only when switching back to phone mode, and false when the download prompt appears.
     * onViewAppear and onViewDisappear toggle FLAG_NOT_FOCUSABLE only while it is true.
     */
    private boolean phoneLoginShown;

    public PhoneLoginView(Activity activity) {
        super(activity);
    }

    /**
     * Hides both input rows and relabels the controls so the enter button means quick login and
     * the switch text offers phone login.
     */
    private void showQuickLoginView() {
        phoneLayout.setVisibility(View.GONE);
        codeLayout.setVisibility(View.GONE);
        enterButton.setText(ResourceHelper.getString("mpg_quick_login"));
        switchText.setText(ResourceHelper.getString("mpg_phone_login"));
    }

    /**
     * Tracks the attempt with code "2" and asks MetaAppLoginInvoker for a login. Failure goes to
     * loginListener; success tears down this view, cancelling any countdown, before calling
     * loginCallback.
     */
    private void loginByMetaApp(Activity activity) {
        LoginTracker.trackLogin("2", "", "");
        MetaAppLoginInvoker.invokeLogin(activity, new MetaAppLoginCallback() {

            @Override
            public void onMetaAppLoginFail(int code, String msg) {
                notifyLoginFail(code, msg);
            }

            @Override
            public void onMetaAppLoginSuccess(boolean isLogin, String openId, String accessToken,
                                              String secId, String ssoid) {
                LoginTracker.trackLoginSuccess("2");
                onDestroyView();
                if (loginCallback != null) {
                    loginCallback.onLoggedIn();
                }
            }

        });
    }

    /**
     * The listener and callback are set before show, so they are in place for any result; both may
     * be null, since every use checks them.
     */
    public static void start(final Activity activity, LoginListener loginListener, LoginCompleteCallback loginCallback) {
        PhoneLoginView phoneLoginView = new PhoneLoginView(activity);
        phoneLoginView.loginListener = loginListener;
        phoneLoginView.loginCallback = loginCallback;
        phoneLoginView.show();
    }

    /**
     * Fails with code 2 when MetaApp is missing and returns silently when the activity is no
     * longer valid. Inside MetaApp it logs in directly; otherwise it tries to launch MetaApp and
     * fails with code 3 only if the launch is refused, while a successful launch reports nothing
     * here.
     */
    private void tryMetaAppLogin() {
        if (!MetaAppManager.getInstance().isInstalled()) {
            LoginLogger.log(TAG, "MetaApp is not installed ");
            notifyLoginFail(2, "uninstall metaApp");
            return;
        }
        if (!ActivityUtils.isActivityValid(activity)) {
            return;
        }
        if (MetaAppManager.getInstance().isInsideMetaApp()) {
            LoginLogger.log(TAG, "inside");
            loginByMetaApp(activity);
        } else if (!MetaAppManager.getInstance().startMetaApp(activity)) {
            LoginLogger.log("unable start metaapp");
            notifyLoginFail(3, "unable to start metaApp");
        }
    }

    /**
     * Disables the get-code text and counts 60000 ms in 1000 ms steps; a tick with 59990 ms left
     * shows 59, because integer division truncates.
     */
    private void startCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCodeText.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCodeText.setText(ResourceHelper.formatString("mpg_get_verify_code_countdown", millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The get-code text is re-enabled only if the field holds an 11-character number,
                // matching the presenter's check, so an emptied field leaves it disabled.
                getCodeText.setText(ResourceHelper.getString("mpg_get_verify_code_again"));
                String phone = phoneEditText.getText().toString().trim();
                getCodeText.setEnabled(!TextUtils.isEmpty(phone) && phone.length() == 11);
            }
        };
        countDownTimer.start();
    }

    private void initViews() {
        loginLayout = rootView.findViewById(ResourceHelper.getId("loginLayout"));
        phoneLayout = rootView.findViewById(ResourceHelper.getId("phoneLayout"));
        phoneEditText = rootView.findViewById(ResourceHelper.getId("phoneEt"));
        codeLayout = rootView.findViewById(ResourceHelper.getId("codeLayout"));
        codeEditText = rootView.findViewById(ResourceHelper.getId("codeEt"));
        getCodeText = rootView.findViewById(ResourceHelper.getId("getCodeTv"));
        enterButton = rootView.findViewById(ResourceHelper.getId("enterBtn"));
        switchText = rootView.findViewById(ResourceHelper.getId("switchTv"));
        promptLayout = rootView.findViewById(ResourceHelper.getId("promptLayout"));
        closeImageView = rootView.findViewById(ResourceHelper.getId("closeIv"));
        downloadButton = rootView.findViewById(ResourceHelper.getId("downloadBtn"));
        loadingView = rootView.findViewById(ResourceHelper.getId("loadingView"));
    }

    /**
     * Flips the mode, but entering quick mode without MetaApp installed swaps the login layout for
     * the download prompt and flips back, so quickLoginMode stays false.
     */
    private void switchLoginMode() {
        quickLoginMode = !quickLoginMode;
        if (quickLoginMode) {
            if (MetaAppManager.getInstance().isInstalled()) {
                showQuickLoginView();
            } else {
                // MetaApp missing: show the download prompt and stay in phone mode
                loginLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                quickLoginMode = false;
                phoneLoginShown = false;
            }
        } else {
            phoneLoginShown = true;
            showPhoneLoginView();
        }
    }

    /**
     * Restores both input rows and the phone-mode labels. The phone field is filled from
     * PhoneAccountManager's cached number only when one exists; otherwise any typed text is left
     * as it is.
     */
    private void showPhoneLoginView() {
        phoneLayout.setVisibility(View.VISIBLE);
        codeLayout.setVisibility(View.VISIBLE);
        enterButton.setText(ResourceHelper.getString("mpg_enter_game"));
        switchText.setText(ResourceHelper.getString("mpg_quick_login"));
        String cachedNumber = PhoneAccountManager.getInstance().getCachedPhone();
        if (!TextUtils.isEmpty(cachedNumber)) {
            phoneEditText.setText(cachedNumber);
        }
    }

    private void initPhoneLoginView() {
        showPhoneLoginView();
    }

    /**
     * The trimmed text is passed as it is; the length check and its toast happen in the presenter.
     */
    private void requestSmsCode() {
        String account = phoneEditText.getText().toString().trim();
        presenter.requestSmsCode(account);
    }

    private void notifyLoginFail(int code, String msg) {
        if (loginListener != null) {
            loginListener.loginFail(code, msg);
        }
    }

    private void bindListeners() {
        getCodeText.setOnClickListener(new SingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                requestSmsCode();
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter button reads quickLoginMode at click time, so switching modes needs no
                // rebinding.
                if (quickLoginMode) {
                    tryMetaAppLogin();
                } else {
                    submitPhoneLogin();
                }
            }
        });
        switchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLoginMode();
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the prompt only restores the layouts; switchLoginMode has already reset
                // the mode to phone.
                loginLayout.setVisibility(View.VISIBLE);
                promptLayout.setVisibility(View.GONE);
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    MetaAppManager.getInstance().downloadMetaApp(activity);
                }
            }
        });

        // FLAG_NOT_FOCUSABLE is toggled so the input fields can take focus while edited
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearWindowFlags(FLAG_NOT_FOCUSABLE);
                } else {
                    addWindowFlags(FLAG_NOT_FOCUSABLE);
                }
            }
        };
        // Both fields share one listener, so the flag is cleared while either field holds focus
        // and set again when it loses focus.
        phoneEditText.setOnFocusChangeListener(focusChangeListener);
        codeEditText.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * Runs after every login result, success or failure, so a used code is not left in the field.
     */
    private void clearCodeInput() {
        if (codeEditText != null) {
            codeEditText.setText("");
        }
    }

    private void submitPhoneLogin() {
        String phone = phoneEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        presenter.loginByPhone(phone, code);
    }

    @Override
    protected PhoneLoginPresenter createPresenter() {
        return new PhoneLoginPresenter(this);
    }

    /**
     * Both loading methods check for null because loadingView is only assigned in initViews.
     */
    @Override
    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return ResourceHelper.getLayout("mpg_account_view_login");
    }

    /**
     * Order matters: initPhoneLoginView and bindListeners use the widget fields that initViews
     * assigns, and would throw NullPointerException if run first.
     */
    @Override
    public void initView() {
        initViews();
        initPhoneLoginView();
        bindListeners();
    }

    /**
     * While phoneLoginShown still has its initial false, neither appear nor disappear changes the
     * window flags.
     */
    @Override
    protected void onViewAppear() {
        if (phoneLoginShown) {
            LoginLogger.log(TAG, "viewAddFlags");
            addWindowFlags(FLAG_NOT_FOCUSABLE);
        }
    }

    @Override
    protected void onViewDisappear() {
        if (phoneLoginShown) {
            LoginLogger.log(TAG, "viewClearFlags");
            clearWindowFlags(FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Clears the code field first; if tearing down the view or the completion callback throws, the
     * error is logged and reported to loginListener as code 12 instead of escaping.
     */
    @Override
    public void onLoginSuccess(LoginResult loginResult) {
        clearCodeInput();
        try {
            LoginLogger.log("loginByPhone success", loginResult);
            onDestroyView();
            if (loginCallback != null) {
                loginCallback.onLoggedIn();
            }
        } catch (Throwable t) {
            LoginLogger.log("loginByPhone", t);
            notifyLoginFail(12, "login fail by phone");
        }
    }

    /**
     * Clears the code field, then passes the presenter's code and message through unchanged.
     */
    @Override
    public void onLoginFail(int errCode, String msg) {
        LoginLogger.log("loginByPhone", msg);
        clearCodeInput();
        notifyLoginFail(errCode, msg);
    }

    /**
     * A failed SMS request leaves the get-code text enabled, so the user can retry at once.
     */
    @Override
    public void onSmsCodeResult(boolean success) {
        if (success) {
            startCountdown();
        }
    }

    /**
     * Cancelling the timer stops onTick and onFinish from updating widgets after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}

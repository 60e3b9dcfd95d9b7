/*
 * Runs a phone login from start to end against a local SignInServer. It points PhoneAccountManager
 * at the server, opens PhoneLoginView on a Robolectric activity, requests a code, tries a wrong
 * code and then enters the code the server issued. Each tap waits on a running count of toasts
 * plus listener reports.
 */
package com.meta.android.mpg.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.PhoneAccountManager;
import com.meta.android.mpg.mix.phonelogin.PhoneLoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import signin.SignInServer;

/**
 * The game's side: opens the login dialog and prints what it reports while a user logs in by phone.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    private int reports;

    @Test
    public void loginByPhone() throws Exception {
        SignInServer server = new SignInServer();
        // This must be set before any request, because the server binds a free port.
        System.setProperty(PhoneAccountManager.SERVER_PROPERTY, server.url());
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        PhoneLoginView.start(game, (code, msg) -> report("loginFail: " + code + " " + msg), () -> report("onLoggedIn"));

        field("phoneEt").setText("13800138000");
        // The answer counts are running totals, because toasts are never reset here: one toast for
        // the code, then a report for the wrong code, then onLoggedIn.
        tap("getCodeTv", 1);
        field("codeEt").setText("wrong");
        tap("enterBtn", 2);
        field("codeEt").setText(server.codeFor("13800138000"));
        tap("enterBtn", 3);
        server.stop();
    }

    private void report(String line) {
        System.out.println(line);
        reports++;
    }

    private TextView field(String id) {
        return ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(id));
    }

    /** Taps, then runs the main looper until toasts and reports reach answers. */
    private void tap(String id, int answers) throws InterruptedException {
        field(id).performClick();
        // The loop gives up after 500 rounds of 10 ms. Sleeping lets the HTTP thread answer, and
        // idle runs what that thread posted to the paused main looper.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() + reports < answers; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

}

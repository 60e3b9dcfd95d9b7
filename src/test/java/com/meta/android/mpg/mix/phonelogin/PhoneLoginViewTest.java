/*
 * Drives the phone login dialog through its views in Robolectric, against a SignInServer on
 * loopback and, for quick login, a registered MetaApp account provider. Outcomes are read from
 * toasts, from the events the listeners append ("code msg" or "loggedIn"), from view state and
 * from started intents. Every test starts with a fresh server and the dialog already open.
 */
package com.meta.android.mpg.mix.phonelogin;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meta.android.mpg.account.internal.feature.login.MetaAppLoginInvoker;
import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.account.PhoneAccountManager;
import com.meta.android.mpg.mix.metaapp.MetaAppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import metaapp.MetaAppAccountProvider;
import signin.SignInServer;

@RunWith(RobolectricTestRunner.class)
public class PhoneLoginViewTest {

    private static final String PHONE = "13800138000";

    private final List<String> events = new ArrayList<>();
    private SignInServer server;
    private Activity activity;
    private ShadowPackageManager packageManager;

    @Before
    public void setUp() throws Exception {
        server = new SignInServer();
        // PhoneAccountManager reads this property on each request, so the new server's random port
        // is used from the first click.
        System.setProperty(PhoneAccountManager.SERVER_PROPERTY, server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        packageManager = shadowOf(activity.getPackageManager());
        open();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open() {
        PhoneLoginView.start(activity, (code, msg) -> events.add(code + " " + msg), () -> events.add("loggedIn"));
    }

    private View find(String name) {
        return ShadowDialog.getLatestDialog().findViewById(ResourceHelper.getId(name));
    }

    private TextView view(String name) {
        return (TextView) find(name);
    }

    private String string(String name) {
        return ResourceHelper.getString(name);
    }

    /** Clicks, then runs the main looper until answers toasts or events came. */
    private String click(String name, int answers) throws InterruptedException {
        // Clearing toasts first makes the return value this click's toast, or null when the click
        // raised none.
        ShadowToast.reset();
        int before = events.size();
        // Moving the shadowed clock on one second puts every click here a full second after the
        // previous one; it also runs any pending main-thread work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find(name).performClick();
        // answers counts only new toasts and events; 0 skips the wait, and the loop stops after
        // 500 rounds of 10 ms.
        for (int i = 0; i < 500 && ShadowToast.shownToastCount() + events.size() - before < answers; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every call requests a fresh SMS code first. A null code means the code the server issued is
     * entered; otherwise the given text is.
     */
    private String login(String code) throws InterruptedException {
        view("phoneEt").setText(PHONE);
        click("getCodeTv", 1);
        view("codeEt").setText(code == null ? server.codeFor(PHONE) : code);
        return click("enterBtn", 1);
    }

    @Test
    public void opensInPhoneModeWithLastLoggedInPhone() throws Exception {
        assertEquals(string("mpg_enter_game"), view("enterBtn").getText().toString());
        login(null);
        // After a successful login, reopening should prefill the phone that PhoneAccountManager
        // saved.
        open();
        assertEquals(PHONE, view("phoneEt").getText().toString());
    }

    @Test
    public void requestSmsCodeCountsDown() throws Exception {
        view("phoneEt").setText(PHONE);
        assertEquals(string("mpg_get_sms_code_success"), click("getCodeTv", 1));
        // A successful request starts the countdown at 60 and disables the button.
        assertEquals(ResourceHelper.formatString("mpg_get_verify_code_countdown", 60), view("getCodeTv").getText());
        assertFalse(view("getCodeTv").isEnabled());
        // The ten-digit number entered during the countdown is expected to keep the button
        // disabled after the 60 seconds end and the label changes.
        view("phoneEt").setText("1380013800");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(string("mpg_get_verify_code_again"), view("getCodeTv").getText());
        assertFalse(view("getCodeTv").isEnabled());
    }

    @Test
    public void requestSmsCodeRefusesShortPhoneQuickClickAndFailedServer() throws Exception {
        view("phoneEt").setText("1380013800");
        assertEquals(string("mpg_please_input_phone"), click("getCodeTv", 1));
        // A ten-digit number is refused before any request is made, so the server issued no code
        // for it.
        assertNull(server.codeFor("1380013800"));
        view("phoneEt").setText(PHONE);
        // A second click without moving the clock on is expected to be ignored, so no loading
        // shows.
        find("getCodeTv").performClick();
        assertEquals(View.GONE, find("loadingView").getVisibility());
        // With the server gone, the connection fails and PhoneAccountManager reports -1; the
        // dialog then shows the failure toast and re-enables the button.
        server.stop();
        assertEquals(string("mpg_get_sms_code_fail"), click("getCodeTv", 1));
        assertTrue(view("getCodeTv").isEnabled());
    }

    @Test
    public void loginByPhoneChecksCodeAtServer() throws Exception {
        // An empty code is refused in the dialog and never reaches the listener, which is why
        // events holds only two entries at the end.
        assertEquals(string("mpg_please_input_code"), login(""));
        login("wrong");
        // A wrong code is reported to the listener, and the field is cleared for another try.
        assertEquals("", view("codeEt").getText().toString());
        login(null);
        assertEquals(List.of("1001 wrong verification code", "loggedIn"), events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void focusingFieldClearsNotFocusableFlag() {
        // The test sets the flag itself, so it can check that focusing the field clears the flag
        // and losing focus sets it again.
        ShadowDialog.getLatestDialog().getWindow().addFlags(FLAG_NOT_FOCUSABLE);
        view("codeEt").requestFocus();
        assertEquals(0, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & FLAG_NOT_FOCUSABLE);
        view("codeEt").clearFocus();
        assertEquals(FLAG_NOT_FOCUSABLE, ShadowDialog.getLatestDialog().getWindow().getAttributes().flags & FLAG_NOT_FOCUSABLE);
    }

    @Test
    public void switchShowsDownloadPromptOrQuickLogin() throws Exception {
        // MetaApp isn't installed yet, so switching shows the download prompt instead of quick
        // login.
        click("switchTv", 0);
        assertEquals(View.VISIBLE, find("promptLayout").getVisibility());
        click("closeIv", 0);
        assertEquals(View.VISIBLE, find("loginLayout").getVisibility());
        // After the prompt closes, the dialog is still in phone mode, because the enter button
        // still asks for a phone.
        assertEquals(string("mpg_please_input_phone"), click("enterBtn", 1));
        // Once the package exists, switching hides the phone fields and turns the button into
        // quick login; switching again goes back.
        packageManager.addPackage(MetaAppManager.METAAPP_PACKAGE);
        click("switchTv", 0);
        assertEquals(View.GONE, find("phoneLayout").getVisibility());
        assertEquals(string("mpg_quick_login"), view("enterBtn").getText().toString());
        click("switchTv", 0);
        assertEquals(View.VISIBLE, find("phoneLayout").getVisibility());
    }

    @Test
    public void downloadButtonOpensDownloadPage() throws Exception {
        click("switchTv", 0);
        click("downloadBtn", 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // No download property is set in these tests, so MetaAppManager's default address is
        // expected.
        assertEquals(Intent.ACTION_VIEW + " https://metaapp.example/download", intent.getAction() + " " + intent.getData());
    }

    @Test
    public void quickLoginOutsideMetaAppStartsIt() throws Exception {
        packageManager.addPackage(MetaAppManager.METAAPP_PACKAGE);
        click("switchTv", 0);
        // MetaApp is installed but has no launcher activity, so the launch intent is null and the
        // listener gets code 3.
        click("enterBtn", 1);
        ComponentName main = new ComponentName(MetaAppManager.METAAPP_PACKAGE, "Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(main);
        packageManager.addIntentFilterForActivity(main, filter);
        // With a launcher activity registered, quick login outside MetaApp starts that activity
        // and reports nothing.
        click("enterBtn", 0);
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
        packageManager.deletePackage(MetaAppManager.METAAPP_PACKAGE);
        // After the package is removed the listener gets code 2; the event list shows both
        // failures arrived in order and no login happened.
        click("enterBtn", 1);
        assertEquals(List.of("3 unable to start metaApp", "2 uninstall metaApp"), events);
    }

    @Test
    public void quickLoginInsideMetaAppAsksItsAccount() throws Exception {
        packageManager.addPackage(MetaAppManager.METAAPP_PACKAGE);
        // Naming the process after MetaApp makes isInsideMetaApp true, so quick login asks the
        // provider rather than starting MetaApp.
        ShadowApplication.setProcessName(MetaAppManager.METAAPP_PACKAGE);
        // Registering the provider under ACCOUNT_URI's authority lets MetaAppLoginInvoker's query
        // reach it.
        MetaAppAccountProvider metaApp = Robolectric.setupContentProvider(MetaAppAccountProvider.class,
                MetaAppLoginInvoker.ACCOUNT_URI.getAuthority());
        click("switchTv", 0);
        // With no account signed in, the provider answers 1001, which is passed on to the
        // listener.
        click("enterBtn", 1);
        metaApp.signIn("open-1", "token-1");
        // After signIn the query returns code 0 with the account, the listener hears loggedIn and
        // the dialog closes.
        click("enterBtn", 1);
        assertEquals(List.of("1001 not signed in to MetaApp", "loggedIn"), events);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

}

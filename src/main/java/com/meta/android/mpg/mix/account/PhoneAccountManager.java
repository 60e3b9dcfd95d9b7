/*
 * Requests SMS codes and logs in by phone, and remembers the last phone that logged in. Each
 * request goes through post, which sends the form-encoded query as the request body, parses the
 * JSON answer and calls exactly one of the callback's methods. Preferences use ResourceHelper's
 * Context, so a BaseMvpView must have been constructed first.
 */
package com.meta.android.mpg.mix.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.meta.android.mpg.foundation.internal.ResourceHelper;
import com.meta.android.mpg.mix.callback.ResultCallback;
import com.meta.android.mpg.mix.model.LoginResult;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Scanner;

/**
 * Sends requests to the sign-in server, whose address is the system property mpg.login.server,
 * over HTTP off the main thread and answers on the main thread. The server answers JSON
 * {"code", "msg", "data"}, code 0 for success; a server that can't be reached gives code -1.
 */
public class PhoneAccountManager {

    public static final String SERVER_PROPERTY = "mpg.login.server";
    private static final PhoneAccountManager INSTANCE = new PhoneAccountManager();

    public static PhoneAccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null until a phone login has succeeded on this install.
     */
    public String getCachedPhone() {
        return preferences().getString("phone", null);
    }

    public void requestSmsCode(String phone, ResultCallback<Boolean> callback) {
        post("/sms", new Uri.Builder().appendQueryParameter("phone", phone), callback);
    }

    public void loginByPhone(final String phone, String code, final ResultCallback<LoginResult> callback) {
        Uri.Builder query = new Uri.Builder().appendQueryParameter("phone", phone).appendQueryParameter("code", code);
        // Wraps the answer's data in a LoginResult and stores the phone only on success, before
        // the caller hears of it.
        post("/login", query, new ResultCallback<JSONObject>() {
            @Override
            public void onFail(int code, String msg) {
                callback.onFail(code, msg);
            }

            @Override
            public void onSuccess(JSONObject account) {
                preferences().edit().putString("phone", phone).apply();
                callback.onSuccess(new LoginResult(account));
            }
        });
    }

    private SharedPreferences preferences() {
        return ResourceHelper.getContext().getSharedPreferences("mpg_phone_login", Context.MODE_PRIVATE);
    }

    private <T> void post(final String path, final Uri.Builder query, final ResultCallback<T> callback) {
        // Bound to the main looper whatever thread calls post, so the callbacks always run on the
        // main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    URL url = new URL(System.getProperty(SERVER_PROPERTY, "http://localhost:8080") + path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // With doOutput set and no method given, HttpURLConnection sends a POST whose
                    // body is the encoded query, for example phone=13800138000&code=123456.
                    connection.setDoOutput(true);
                    connection.getOutputStream().write(query.build().getEncodedQuery().getBytes(StandardCharsets.UTF_8));
                    try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
                        // The \A delimiter makes the whole response one token; with an empty body,
                        // next throws, and control ends in the catch below.
                        answer = new JSONObject(scanner.useDelimiter("\\A").next());
                    }
                } catch (Exception e) {
                    // Any failure, such as a refused connection, an HTTP error status or invalid
                    // JSON, becomes an answer that holds only msg, so code reads as -1 below.
                    answer = new JSONObject(Collections.singletonMap("msg", e.toString()));
                }
                final JSONObject result = answer;
                mainHandler.post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        // A missing code counts as -1, so only an explicit 0 is a success.
                        int code = result.optInt("code", -1);
                        if (code == 0) {
                            // The cast is unchecked, so data must be a Boolean for /sms and an
                            // object for /login; a missing data gives onSuccess(null).
                            callback.onSuccess((T) result.opt("data"));
                        } else {
                            callback.onFail(code, result.optString("msg"));
                        }
                    }
                });
            }
        }).start();
    }

}

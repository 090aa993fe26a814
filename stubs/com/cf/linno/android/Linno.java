/*
 * Stand-in for the Linno platform SDK: the maker's sign-in, point, shop and billing service, which
 * is not served. It is not rebuilt: it signs in a local user when asked, keeps that user and token
 * in the preferences "linno" across starts, holds no points and answers every purchase unpaid.
 * The obfuscated names a/e/f/j/k/o are the ones the app calls.
 */
package com.cf.linno.android;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

public class Linno {
    /** The platform server's address: a setting (system property linno.server.url). */
    public static String serverUrl = System.getProperty("linno.server.url", "https://linno.example");

    private static Linno instance;

    Context context;
    LinnoListener listener;
    String userId;
    String token;

    public static synchronized Linno getInstance() {
        if (instance == null) {
            instance = new Linno();
        }
        return instance;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        if (userId == null) {
            userId = prefs().getString("user_id", null);
            token = prefs().getString("token", null);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("linno", Context.MODE_PRIVATE);
    }

    public void setListener(LinnoListener listener) {
        this.listener = listener;
    }

    /** Registers the listener that gets the platform's results. */
    public void a(LinnoListener listener) {
        setListener(listener);
    }

    /** Signs in a local user, then tells the callback. */
    public void a(LinnoCallback callback) {
        signIn();
        callback.onResult(true, userId, null);
    }

    /** true when an account exists on this device. */
    public boolean e() {
        return userId != null;
    }

    /** true when the user is signed in. */
    public boolean f() {
        return userId != null && token != null;
    }

    /** The user manager. */
    public m j() {
        return new m(this);
    }

    /** The shop manager. */
    public n k() {
        return new n(this);
    }

    /** The request manager: points, purchases, downloads. */
    public v o() {
        return new v(this);
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthorizationHeader(String url) {
        return token == null ? "" : "OAuth " + token;
    }

    void notify(boolean success, int type, HashMap<String, Object> result) {
        if (listener != null) {
            listener.onResult(success, type, result);
        }
    }

    /** The service connection. */
    public LinnoService getService() {
        return new LinnoService(this);
    }

    /** The photo uploader. */
    public LinnoUploader getUploader() {
        return new LinnoUploader(this);
    }

    /** The notification receiver. */
    public LinnoNotifier getNotifier() {
        return new LinnoNotifier(this);
    }

    /** true while the platform can be used: the user is signed in. */
    public boolean isAvailable() {
        return f();
    }

    /** The device last reported for push delivery (see LinnoReporter). */
    HashMap<String, Object> device;
    Tracker tracker;
    /** The shop catalog the shop manager fetched last (see n), by which v prices items. */
    String catalog;

    public void initialize(Context context) {
        init(context);
    }

    /** The push device reporter. */
    public LinnoReporter getReporter() {
        return new LinnoReporter(this);
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    /** The purchase check. */
    public PurchaseNotifier getPurchaseNotifier() {
        return new PurchaseNotifier(this);
    }

    /** The device last reported, or null. */
    public HashMap<String, Object> getReportedDevice() {
        return device;
    }

    /** Signs in the local user when no one is signed in. */
    void signIn() {
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            token = UUID.randomUUID().toString();
            prefs().edit().putString("user_id", userId).putString("token", token).commit();
        }
    }
}

/*
 * Stand-in for the maker's Renren wrapper (com.cf.renren.core.RennManager). The sign-in service is
 * not rebuilt: there is no Renren page here, so sign-in keeps a token made on this device in the
 * preferences "renren" (read also by the old SDK stand-in) and tells the callback on the main
 * thread; sign-out removes it.
 */
package com.cf.renren.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.renn.rennsdk.RennClient;

import java.util.UUID;

public class RennManager {
    private final Activity activity;
    private final SharedPreferences prefs;

    public RennManager(Activity activity) {
        this.activity = activity;
        this.prefs = activity.getSharedPreferences("renren", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return prefs.getString("access_token", null) != null;
    }

    public void login(final RennClient.LoginListener callback) {
        prefs.edit().putString("access_token", UUID.randomUUID().toString()).commit();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onLoginSuccess();
            }
        });
    }

    public void logout() {
        prefs.edit().remove("access_token").commit();
    }
}

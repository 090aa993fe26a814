/*
 * Stand-in for the old Renren SDK's Renren object (obfuscated as com.renren.api.connect.android.e;
 * constructed with the API key, a(Context) restores the session, a() tells whether it is valid).
 * It reads the session that com.cf.renren.core.RennManager keeps in the preferences "renren".
 */
package com.renren.api.connect.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class e {
    private String accessToken;

    public e(String apiKey) {
    }

    public void a(Context context) {
        accessToken = context.getSharedPreferences("renren", Context.MODE_PRIVATE).getString("access_token", null);
    }

    public boolean a() {
        return accessToken != null;
    }

    /** Posts made since the process started, in order (added for the send complete screen). */
    public static final List<String> posts = new ArrayList<String>();

    /**
     * Posts a status for the signed-in user (added for the send complete screen). Nothing is sent
     * outside: the post is kept in posts.
     * @return false without a session or without text
     */
    public boolean post(String status) {
        if (!a() || status == null || status.length() == 0) {
            return false;
        }
        synchronized (posts) {
            posts.add(status);
        }
        return true;
    }
}

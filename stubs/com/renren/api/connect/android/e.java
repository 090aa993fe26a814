/*
 * Stand-in for the old Renren SDK's Renren object (obfuscated as com.renren.api.connect.android.e;
 * constructed with the API key, a(Context) restores the session, a() tells whether it is valid).
 * It reads the session that com.cf.renren.core.RennManager keeps in the preferences "renren".
 */
package com.renren.api.connect.android;

import android.content.Context;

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
}

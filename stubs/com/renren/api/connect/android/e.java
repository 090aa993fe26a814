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

    /**
     * Photos posted since the process started, in order: the caption and the photo's path.
     */
    public static final List<String[]> posts = new ArrayList<String[]>();

    /**
     * Publishes the photo at path with a caption for the signed-in user, as Renren's photos.upload
     * does. Nothing is sent outside: the post is kept in posts.
     * @return false without a session or without a photo
     */
    public boolean publishPhoto(String caption, String path) {
        if (!a() || path == null) {
            return false;
        }
        synchronized (posts) {
            posts.add(new String[] { caption, path });
        }
        return true;
    }
}

/*
 * Stand-in for the old Facebook Android SDK's Facebook object (obfuscated as com.facebook.android.e;
 * a() instance, d(appId) set the app id, d() access token, c() session valid, b() authorize,
 * a(path, params, method) Graph request). It shares the com.facebook.Session stand-in, so a
 * sign-in on one screen counts on the others. Nothing is sent outside: a feed post (posts) or a
 * photo post (photos) is kept in memory and answered as the Graph API answers.
 */
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class e {
    /** Messages posted to the feed since the process started, in order. */
    public static final List<String> posts = new ArrayList<String>();
    /** Photos posted since the process started, in order: each request's message and picture bytes. */
    public static final List<Bundle> photos = new ArrayList<Bundle>();

    private static e instance;
    private String appId;

    public static synchronized e a() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    public void d(String appId) {
        this.appId = appId;
    }

    /** @return the access token of the open session, or null when the user is not signed in. */
    public String d() {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened() ? session.getAccessToken() : null;
    }

    /** @return true when the session is valid. */
    public boolean c() {
        return d() != null;
    }

    /**
     * Signs in. There is no Facebook app or page to show on this device, so the sign-in completes
     * at once and the listener gets the token on the main thread.
     */
    public void b(Activity activity, String[] permissions, final DialogListener listener) {
        final Session session = Session.openActiveSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("access_token", session.getAccessToken());
                listener.onComplete(values);
            }
        });
    }

    /**
     * A Graph API request. Only a POST of a message to "me/feed" or of a photo ("picture", its bytes,
     * with a "message") to "me/photos" is served: it is refused without a session, a feed post
     * without a message or when it repeats the last post, a photo post without its picture.
     * @return the JSON answer
     */
    public String a(String graphPath, Bundle params, String httpMethod) throws IOException {
        if (d() == null) {
            return error("OAuthException", "An active access token must be used to query information about the current user.");
        }
        if ("POST".equals(httpMethod) && "me/photos".equals(graphPath)) {
            if (params.getByteArray("picture") == null) {
                return error("FacebookApiException", "(#324) Requires upload file");
            }
            synchronized (photos) {
                photos.add(new Bundle(params));
                return "{\"id\":\"photo_" + photos.size() + "\"}";
            }
        }
        String message = params.getString("message");
        if (!"POST".equals(httpMethod) || !"me/feed".equals(graphPath)) {
            return error("GraphMethodException", "Unsupported request for " + appId);
        }
        if (message == null || message.length() == 0) {
            return error("FacebookApiException", "(#100) Missing message or attachment");
        }
        synchronized (posts) {
            if (!posts.isEmpty() && posts.get(posts.size() - 1).equals(message)) {
                return error("FacebookApiException", "(#506) Duplicate status message");
            }
            posts.add(message);
            return "{\"id\":\"me_" + posts.size() + "\"}";
        }
    }

    private static String error(String type, String message) {
        return "{\"error\":{\"type\":\"" + type + "\",\"message\":\"" + message + "\"}}";
    }
}

/*
 * Stand-in for the maker's Twitter SDK manager (com.cf.twitter.android.TwitterManager; the SNS
 * settings screen names it com.cf.twitter.core too). The service is not rebuilt and nothing is
 * sent outside: sign-in opens the tree's TwitterDialog on a page made here, whose "allow" link
 * returns to the sdkcf:// callback with a token; the token is kept in the preferences "twitter"
 * until sign-out. A tweet, with its photo when it has one, is kept in memory (posts) and refused as
 * the API refuses it.
 */
package com.cf.twitter.android;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cf.twitter.core.TwitterAuthError;
import com.cf.twitter.core.TwitterException;
import com.cf.twitter.core.TwitterLoginListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TwitterManager {
    /** Tweets posted since the process started, in order: the text and its photo's path (or null). */
    public static final List<String[]> posts = new ArrayList<String[]>();
    private static final int MAX_LENGTH = 140;

    private static TwitterManager instance;
    private Context context;
    private String appName;

    public static synchronized TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appName, String consumerKey, String consumerSecret, String twitPicAPIKey) {
        this.appName = appName;
    }

    public void setup(String appId, String appName, String consumerKey, String consumerSecret, String twitPicAPIKey) {
        setAppInfo(appId, appName, consumerKey, consumerSecret, twitPicAPIKey);
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActivity(Activity activity) {
        setContext(activity);
    }

    public void restoreSession(Context context) {
        setContext(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("twitter", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return context != null && prefs().getString("oauth_token", null) != null;
    }

    public static synchronized boolean isAuthorized() {
        return instance != null && instance.isLoggedIn();
    }

    /** Opens the sign-in dialog; the listener hears how it ended. */
    public void login(Activity activity, final TwitterLoginListener listener) {
        setContext(activity);
        String token = UUID.randomUUID().toString();
        String html = "<html><body><p>" + TextUtils.htmlEncode(appName + " にTwitterアカウントの利用を許可しますか？")
                + "</p><p><a href=\"sdkcf://twitter?oauth_token=" + token + "&oauth_verifier=" + UUID.randomUUID()
                + "\">許可する</a></p><p><a href=\"sdkcf://twitter?denied=" + token + "\">キャンセル</a></p></body></html>";
        TwitterDialog dialog = new TwitterDialog(activity, "data:text/html;charset=utf-8," + Uri.encode(html), new DialogListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onError(new TwitterException(0, e.getMessage()));
            }
        });
        dialog.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle values = msg.getData();
                if ("OK".equals(values.getString("result"))) {
                    prefs().edit().putString("oauth_token", values.getString("oauth_token")).commit();
                    listener.onSuccess(values);
                } else if (values.getString("error_message", "").startsWith("denied")) {
                    listener.onCancel();
                } else {
                    listener.onAuthError(new TwitterAuthError(values.getString("error_message")));
                }
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.show();
    }

    public void authorize(Activity activity, TwitterLoginListener listener) {
        login(activity, listener);
    }

    public void logout() {
        if (context != null) {
            prefs().edit().clear().commit();
        }
    }

    public void reset() {
        logout();
    }

    /**
     * Posts a tweet. Refused (with the API's status) without sign-in (401), over 140 characters or
     * when it repeats the last tweet (403).
     */
    public void post(String status) throws TwitterException {
        post(status, null);
    }

    /** Posts a tweet with the photo at mediaPath, as statuses/update_with_media does; refused as post is. */
    public void post(String status, String mediaPath) throws TwitterException {
        if (!isLoggedIn()) {
            throw new TwitterException(401, "Could not authenticate you.");
        }
        if (status.codePointCount(0, status.length()) > MAX_LENGTH) {
            throw new TwitterException(403, "Status is over 140 characters.");
        }
        synchronized (posts) {
            if (!posts.isEmpty() && posts.get(posts.size() - 1)[0].equals(status)) {
                throw new TwitterException(403, "Status is a duplicate.");
            }
            posts.add(new String[] { status, mediaPath });
        }
    }
}

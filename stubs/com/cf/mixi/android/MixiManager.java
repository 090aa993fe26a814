/*
 * Stand-in for the maker's mixi SDK manager (com.cf.mixi.android.MixiManager; the SNS settings
 * screen names it com.cf.mixi.core too). The service is not rebuilt and nothing is sent outside:
 * sign-in opens the tree's MixiConnectDialog on a page made here, whose "allow" link returns to
 * the sdkcf:// callback with a code; the token (valid 15 minutes, as mixi's) and the user's id
 * are kept in the preferences "mixi" until sign-out.
 */
package com.cf.mixi.android;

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

import com.cf.mixi.core.MixiDisplayError;
import com.cf.mixi.core.MixiError;
import com.cf.mixi.core.MixiLoginListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MixiManager {
    private static final long TOKEN_LIFETIME = 15 * 60 * 1000L;

    private static MixiManager instance;
    private Context context;
    private String appName;

    public static synchronized MixiManager getInstance() {
        if (instance == null) {
            instance = new MixiManager();
        }
        return instance;
    }

    public void setAppInfo(String appId, String appName, String consumerKey, String consumerSecret) {
        this.appName = appName;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setActivity(Activity activity) {
        setContext(activity);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("mixi", Context.MODE_PRIVATE);
    }

    /** @return true when a token is kept (it is renewed when it has run out). */
    public boolean hasToken() {
        return context != null && prefs().getString("access_token", null) != null;
    }

    public boolean isAuthenticated() {
        return hasToken();
    }

    /** @return true when the kept token has not run out. */
    public boolean isTokenValid() {
        return hasToken() && prefs().getLong("expires_at", 0) > System.currentTimeMillis();
    }

    public boolean isLoggedIn() {
        return isTokenValid();
    }

    public boolean hasUserInfo() {
        return context != null && prefs().getString("user_id", null) != null;
    }

    /** Opens the sign-in dialog that asks for the use named in purpose; the listener hears how it ended. */
    public void login(Activity activity, String purpose, final MixiLoginListener listener) {
        setContext(activity);
        String html = "<html><body><p>" + TextUtils.htmlEncode(appName + ": " + purpose)
                + "</p><p><a href=\"sdkcf://mixi?code=" + UUID.randomUUID() + "\">同意する</a></p>"
                + "<p><a href=\"sdkcf://mixi?error=access_denied\">キャンセル</a></p></body></html>";
        MixiConnectDialog dialog = new MixiConnectDialog(activity, "data:text/html;charset=utf-8," + Uri.encode(html), new MixiAuthListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onDisplayError(new MixiDisplayError(e.getMessage()));
            }
        });
        dialog.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle values = msg.getData();
                if ("OK".equals(values.getString("result"))) {
                    prefs().edit().putString("access_token", values.getString("code"))
                            .putLong("expires_at", System.currentTimeMillis() + TOKEN_LIFETIME)
                            .putString("user_id", UUID.randomUUID().toString()).commit();
                    listener.onSuccess(values);
                } else if ("access_denied".equals(values.getString("error"))) {
                    listener.onCancel();
                } else {
                    listener.onError(new MixiError(values.getString("error")));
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

    public void logout() {
        if (context != null) {
            prefs().edit().clear().commit();
        }
    }

    /**
     * Photos posted since the process started, in order: the comment and the photo's path.
     */
    public static final List<String[]> posts = new ArrayList<String[]>();

    /**
     * Posts the photo at path with a comment for the signed-in user, as mixi's photo upload does.
     * Nothing is sent outside: the post is kept in posts.
     * @return false without a kept token or without a photo
     */
    public boolean postPhoto(String comment, String path) {
        if (!hasToken() || path == null) {
            return false;
        }
        synchronized (posts) {
            posts.add(new String[] { comment, path });
        }
        return true;
    }
}

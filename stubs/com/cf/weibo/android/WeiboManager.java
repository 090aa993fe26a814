/*
 * Stand-in for the maker's Weibo SDK manager (com.cf.weibo.android.WeiboManager; the SNS settings
 * screen names it com.cf.weibo.core too). The service is not rebuilt and nothing is sent outside:
 * sign-in opens the tree's WeiboDialog on a page made here, whose "allow" link returns to the
 * sdkcf:// callback with the token in its fragment; token, lifetime and uid are kept in the
 * preferences "weibo" until sign-out.
 */
package com.cf.weibo.android;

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

import com.cf.weibo.core.WeiboDialogError;
import com.cf.weibo.core.WeiboException;
import com.cf.weibo.core.WeiboLoginListener;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WeiboManager {
    /** Seconds a token lives. */
    private static final long EXPIRES_IN = 30L * 24 * 60 * 60;

    private static WeiboManager instance;
    private Context context;
    private String appName;

    public static synchronized WeiboManager getInstance() {
        if (instance == null) {
            instance = new WeiboManager();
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
        return context.getSharedPreferences("weibo", Context.MODE_PRIVATE);
    }

    /** @return true when a token is kept and has not run out. */
    public boolean isLoggedIn() {
        return context != null && prefs().getString("access_token", null) != null
                && prefs().getLong("expires_at", 0) > System.currentTimeMillis();
    }

    /** Opens the sign-in dialog; the listener hears how it ended. */
    public void login(Activity activity, final WeiboLoginListener listener) {
        setContext(activity);
        String html = "<html><body><p>" + TextUtils.htmlEncode(appName + " に微博アカウントの利用を許可しますか？")
                + "</p><p><a href=\"sdkcf://weibo#access_token=" + UUID.randomUUID() + "&expires_in=" + EXPIRES_IN
                + "&uid=" + UUID.randomUUID() + "\">授权</a></p><p><a href=\"sdkcf://weibo#error=access_denied\">取消</a></p></body></html>";
        WeiboDialog dialog = new WeiboDialog(activity, "data:text/html;charset=utf-8," + Uri.encode(html), new WeiboListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onDialogError(new WeiboDialogError(e.getMessage()));
            }
        });
        dialog.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Bundle values = msg.getData();
                if ("OK".equals(values.getString("result"))) {
                    Bundle info = new Bundle();
                    for (String pair : values.getStringArray("info")) {
                        String[] kv = pair.split("=", 2);
                        info.putString(kv[0], kv.length > 1 ? kv[1] : "");
                    }
                    prefs().edit().putString("access_token", info.getString("access_token"))
                            .putLong("expires_at", System.currentTimeMillis() + Long.parseLong(info.getString("expires_in", "0")) * 1000)
                            .putString("uid", info.getString("uid")).commit();
                    listener.onSuccess(info);
                } else if (values.getString("error_message", "").contains("access_denied")) {
                    listener.onCancel();
                } else {
                    listener.onError(new WeiboException(values.getString("error_message")));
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
     * Photos posted since the process started, in order: the text and the photo's path.
     */
    public static final List<String[]> posts = new ArrayList<String[]>();

    /**
     * Posts a status with the photo at path for the signed-in user, as Weibo's statuses/upload
     * does. Nothing is sent outside: the post is kept in posts.
     * @return false without a valid token, without text or without a photo
     */
    public boolean upload(String status, String path) {
        if (!isLoggedIn() || status == null || status.length() == 0 || path == null) {
            return false;
        }
        synchronized (posts) {
            posts.add(new String[] { status, path });
        }
        return true;
    }
}

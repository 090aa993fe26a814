/*
 * Stand-in for the Linno platform SDK's community manager: the session of the community screen
 * (callback, screen, guest flag) and the names of the community's cached core script and style.
 */
package com.cf.linno.android;

import android.app.Activity;

public class CacheRecord {
    private static CacheRecord instance;

    public String jsFileName;
    public String jsDateSuffix;
    public String cssFileName;
    public String cssDateSuffix;

    LinnoCallback callback;
    Activity activity;
    private boolean guest;
    private final LinnoSession session = new LinnoSession(this);

    public static synchronized CacheRecord getInstance() {
        if (instance == null) {
            instance = new CacheRecord();
        }
        return instance;
    }

    public void setCallback(LinnoCallback callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    /** true while the user has no community (member) profile. */
    public boolean isGuest() {
        return guest;
    }

    public LinnoSession getSession() {
        return session;
    }
}

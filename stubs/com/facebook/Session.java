/*
 * Stand-in for the Facebook Android SDK 3.x session (com.facebook.Session). The sign-in service is
 * not rebuilt: a session is opened on this device with a token made here, and it is held in
 * memory for the process. No Facebook screen is started, so there is no activity result to take.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.UUID;

public class Session {
    private static Session activeSession;

    private final String accessToken;
    private SessionState state;

    private Session(String accessToken) {
        this.accessToken = accessToken;
        this.state = SessionState.OPENED;
    }

    public static synchronized Session getActiveSession() {
        return activeSession;
    }

    public static synchronized void setActiveSession(Session session) {
        activeSession = session;
    }

    /** Opens a session for the user of this device and makes it the active one. */
    public static synchronized Session openActiveSession() {
        activeSession = new Session(UUID.randomUUID().toString());
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** @return true when the result belonged to a sign-in this session started: never here. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public synchronized void closeAndClearTokenInformation() {
        state = SessionState.CLOSED;
        synchronized (Session.class) {
            if (activeSession == this) {
                activeSession = null;
            }
        }
    }
}

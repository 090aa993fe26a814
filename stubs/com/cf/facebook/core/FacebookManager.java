/*
 * Stand-in for the maker's Facebook wrapper (com.cf.facebook.core.FacebookManager) over the
 * Facebook SDK 3.x session. The sign-in service is not rebuilt: sign-in opens the shared
 * com.facebook.Session stand-in at once (no Facebook page exists here), sign-out closes it, and
 * the listener hears the new state on the main thread.
 */
package com.cf.facebook.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.SessionState;

public class FacebookManager {

    public boolean isLoggedIn(Activity activity) {
        Session session = Session.getActiveSession();
        return session != null && session.isOpened();
    }

    public void login(Activity activity, final FacebookLoginListener listener) {
        final Session session = Session.openActiveSession();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(session, session.getState());
            }
        });
    }

    /** After sign-in the wrapper would ask for publish permissions; the stand-in grants all at sign-in. */
    public void postLogin(Activity activity) {
    }

    public void logout(Activity activity, final FacebookLogoutListener listener) {
        final Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(session, SessionState.CLOSED);
            }
        });
    }
}

/*
 * Stand-in for the maker's Facebook wrapper (com.cf.facebook.core): the sign-in listener.
 */
package com.cf.facebook.core;

import com.facebook.Session;
import com.facebook.SessionState;

public interface FacebookLoginListener {
    void onStateChanged(Session session, SessionState state);

    void onStateError(Session session, SessionState state, Exception exception);
}

package jp.co.weltalin.android.tracker.util;

import android.content.Context;

import java.util.UUID;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.TimeUtil;

/**
 * The session of this process: a new id each time the application comes to the front.
 */
public class SessionState {

    private static String sessionId = null;

    public static synchronized String getSessionId() {
        return sessionId;
    }

    public static synchronized void start(Context context) {
        sessionId = UUID.randomUUID().toString();
        TrackerPrefs.setLastSessionStartLogTimestamp(context, TimeUtil.nowInSeconds());
    }
}

/*
 * Stand-in for the SmartBeat crash-reporting SDK (not served by any registry). It records that a
 * session was started and reports nothing.
 */
package com.smrtbeat;

import android.app.Application;

public final class SmartBeat {
    private static boolean started;

    private SmartBeat() {
    }

    public static void initAndStartSession(Application app, String apiKey) {
        started = true;
    }
}

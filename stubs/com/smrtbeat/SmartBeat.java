/*
 * Stand-in for the SmartBeat crash-reporting SDK (not served by any registry). Crash reporting is
 * not rebuilt: it reports nothing.
 */
package com.smrtbeat;

import android.app.Application;

public final class SmartBeat {
    private SmartBeat() {
    }

    public static void initAndStartSession(Application app, String apiKey) {
    }
}

// Stand-in for the offer-wall SDK's log (an outside ad service).
package net.cyvenor.sdk;

import android.util.Log;

public class DebugLog {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}

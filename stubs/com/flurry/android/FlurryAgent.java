/*
 * Stand-in for the Flurry analytics SDK (not served by any registry). Analytics are not rebuilt:
 * sessions and events are reported nowhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void onPageView() {
    }

    public static void setReportLocation(boolean reportLocation) {
    }
}

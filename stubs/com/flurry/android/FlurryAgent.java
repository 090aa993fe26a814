/*
 * Stand-in for the Flurry analytics SDK (not served by any registry). Analytics are not rebuilt:
 * it keeps the session and the events in memory only and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {
    /** Names of the events logged since the process started, in order. */
    public static final List<String> events = new ArrayList<String>();
    private static int sessions;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        sessions++;
    }

    public static void onEndSession(Context context) {
        if (sessions > 0) {
            sessions--;
        }
    }

    public static void setUserId(String userId) {
    }

    public static void logEvent(String eventId) {
        events.add(eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        events.add(eventId);
    }

    public static void onPageView() {
    }

    public static void setReportLocation(boolean reportLocation) {
    }
}

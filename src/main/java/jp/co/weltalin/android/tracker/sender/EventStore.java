/*
 * Persists pending event logs as one JSON array string in TrackerPrefs, and keeps a capped list of
 * recent event names. A send first takes a snapshot with getEventsToSend, which records its length
 * in sending. clear later drops only that many leading entries, so events added during the send
 * survive. All public methods synchronize on the class, so adding, snapshotting and clearing do
 * not interleave.
 */
package jp.co.weltalin.android.tracker.sender;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.a.util.TimeUtil;
import jp.co.weltalin.android.event.EventData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The event logs kept until EventLogSender has sent them, and the names of the recent events.
 */
public class EventStore {
    /** How many events the last payload took; clear() removes only those, not events added meanwhile. */
    private static int sending;

    public static synchronized void add(Context context, String type, String event, EventData eventData) {
        JSONArray events = getEvents(context);
        // Each log gets the stored count plus one, so the first event in an empty store is
        // numbered 1. If three events remain after a clear, the next one is numbered 4.
        JSONObject log = EventLogBuilder.buildEventLog(context, events.length() + 1, TimeUtil.nowInSeconds(), type, event, eventData);
        // When the log cannot be built, the event is dropped and the recent-name list is left
        // unchanged.
        if (log == null) {
            Logger.error("Failed to build event log: " + event);
            return;
        }
        events.put(log);
        TrackerPrefs.setEventLog(context, events.toString());

        JSONArray recentLogs = RecentLog.getRecentLogs(context);
        recentLogs.put(event);
        JSONArray kept = new JSONArray();
        // Keeps only the last recentLogMax names. With a max of 5 and 7 names, indices 2 to 6
        // remain, and a max of 0 keeps none.
        for (int i = Math.max(0, recentLogs.length() - RecentLog.recentLogMax); i < recentLogs.length(); i++) {
            kept.put(recentLogs.opt(i));
        }
        TrackerPrefs.setRecentEventLog(context, kept.toString());
    }

    public static synchronized JSONArray getEvents(Context context) {
        String eventLog = TrackerPrefs.getEventLog(context);
        if (!TextUtils.isEmpty(eventLog)) {
            try {
                return new JSONArray(eventLog);
            } catch (JSONException e) {
                // Unparseable stored data is logged and treated as empty, and the next add
                // overwrites it.
                Logger.error("Failed to create JSONArray from: " + eventLog);
            }
        }
        return new JSONArray();
    }

    /** The events for a payload; clear() after the send removes just these. */
    public static synchronized JSONArray getEventsToSend(Context context) {
        JSONArray events = getEvents(context);
        // Calling this again before clear replaces the count, so clear uses the latest snapshot's
        // size.
        sending = events.length();
        return events;
    }

    public static synchronized void clear(Context context) {
        JSONArray events = getEvents(context);
        JSONArray rest = new JSONArray();
        // Entries past the snapshot were added during the send and are kept. With a snapshot of 5
        // and 7 now stored, the last 2 stay.
        for (int i = sending; i < events.length(); i++) {
            rest.put(events.opt(i));
        }
        // Reset to 0, so a clear without a new snapshot keeps every stored event.
        sending = 0;
        // Stores null instead of an empty array string when nothing is left.
        TrackerPrefs.setEventLog(context, rest.length() == 0 ? null : rest.toString());
    }
}

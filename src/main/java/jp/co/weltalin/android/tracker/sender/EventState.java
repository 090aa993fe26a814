/*
 * Static accessors over TrackerPrefs for the last-send and session-start timestamps and the
 * first-launch flag, plus a helper that reverses a JSON array for the previous_event field.
 */
package jp.co.weltalin.android.tracker.sender;

import android.content.Context;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.a.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;

public class EventState {

    /**
     * True while now is still below baseTime + interval: base 1000, interval 60 gives true until
     * now reaches 1060.
     */
    public static boolean isTimeExceeded(long baseTime, int interval) {
        return baseTime + interval > TimeUtil.nowInSeconds();
    }

    /**
     * EventLogSender writes this value from TimeUtil.nowInSeconds, the same clock isTimeExceeded
     * compares against.
     */
    public static long getLastSentTime(Context context) {
        return TrackerPrefs.getLastSendLogTimestamp(context);
    }

    public static void setLastSentTime(Context context, long lastSentTime) {
        TrackerPrefs.setLastSendLogTimestamp(context, lastSentTime);
    }

    public static long getLastRecordTime(Context context) {
        return TrackerPrefs.getLastSessionStartLogTimestamp(context);
    }

    public static void setLastRecordTime(Context context, long lastRecordTime) {
        TrackerPrefs.setLastSessionStartLogTimestamp(context, lastRecordTime);
    }

    public static boolean isFirstLaunch(Context context) {
        return TrackerPrefs.isAppFirstStart(context);
    }

    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        TrackerPrefs.setAppFirstStart(context, isFirstLaunch);
    }

    /**
     * Builds a new array from last to first, so [a, b, c] becomes [c, b, a] and the input is left
     * as it was. A JSONException returns null rather than a partial array; put with a null value
     * removes the key in org.json, so EventLogBuilder then leaves out previous_event.
     */
    public static JSONArray reverseArray(JSONArray recentLogs) {
        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray();
            for (int i = recentLogs.length()-1;i >= 0; i--) {
                jsonArray.put(recentLogs.get(i));
            }
        } catch (JSONException e) {
            Logger.error("Failed to create previous_event value");
            jsonArray = null;
        }
        return jsonArray;
    }
}

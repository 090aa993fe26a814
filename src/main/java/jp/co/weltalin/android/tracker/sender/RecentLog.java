/*
 * Reads the recent event history, stored as a JSON string in TrackerPrefs, and holds the cap on
 * its length, clamped to 0-10.
 */
package jp.co.weltalin.android.tracker.sender;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.a.prefs.TrackerPrefs;

import org.json.JSONArray;
import org.json.JSONException;

public class RecentLog {
    /**
     * The default cap is 5. Assigning this public field directly skips the clamp in
     * setRecentLogMax.
     */
    public static int recentLogMax = 5;

    public static synchronized void setRecentLogMax(int recentLogMax) {
        // Out-of-range values are clamped with a warning: -3 is stored as 0 and 15 as 10. Values
        // from 0 to 10 are stored as given.
        if (recentLogMax < 0) {
            RecentLog.recentLogMax = 0;
            Logger.warn("You should set 0-10 as RecentLogMax but you set " + recentLogMax);
            Logger.warn("It set 0 to RecentLogMax.");
        } else if (recentLogMax > 10) {
            RecentLog.recentLogMax = 10;
            Logger.warn("You should set 0-10 as RecentLogMax but you set " + recentLogMax);
            Logger.warn("It set 10 to RecentLogMax.");
        } else {
            RecentLog.recentLogMax = recentLogMax;
        }
    }

    public static JSONArray getRecentLogs(Context context) {
        JSONArray recentLogs = null;
        String recentLogJson = getRecentLogJson(context);

        // Null or empty stored text and text that fails to parse both yield an empty array, so
        // callers always get a non-null array.
        if (TextUtils.isEmpty(recentLogJson)) {
            recentLogs = new JSONArray();
        } else {
            try {
                recentLogs = new JSONArray(recentLogJson);
            } catch (JSONException e) {
                Logger.error("Failed to create JSONArray from: " + recentLogJson);
                recentLogs = new JSONArray();
            }
        }
        return recentLogs;
    }

    private static String getRecentLogJson(Context context) {
        return TrackerPrefs.getRecentEventLog(context);
    }

}

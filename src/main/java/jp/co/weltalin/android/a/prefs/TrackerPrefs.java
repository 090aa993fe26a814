/*
 * Named accessors for tracker state kept in one private preferences file. The state covers the
 * browser-open count and time, cookies, log and session timestamps, a first-start flag, event
 * logs, the install referrer and the fBeacon. Each public method maps to one fixed key and goes
 * through the typed helpers below. Those helpers look up the preferences again on every call and
 * pass them to PrefsHelper, so a null context turns reads into defaults and writes into no-ops.
 */
package jp.co.weltalin.android.a.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class TrackerPrefs
{
    /**
     * Reads 0 when no count has been stored.
     */
    public static int getBrowserOpenCount(Context context)
    {
        return getInt(context, "BROWSER_OPEN_COUNT");
    }

    public static void setBrowserOpenCount(Context context, int value)
    {
        putInt(context, "BROWSER_OPEN_COUNT", value);
    }

    public static long getBrowserOpenLatestTimestamp(Context context)
    {
        return getLong(context, "BROWSER_OPEN_LATEST_TIMESTAMP");
    }

    public static void setBrowserOpenLatestTimestamp(Context context, long value)
    {
        putLong(context, "BROWSER_OPEN_LATEST_TIMESTAMP", value);
    }

    /**
     * Returns null when no value has been stored or the context is null.
     */
    public static String getWebBcookie(Context context)
    {
        return getString(context, "WEB_BCOOKIE");
    }

    public static void setWebBcookie(Context context, String value)
    {
        putString(context, "WEB_BCOOKIE", value);
    }

    public static String getUserCookie(Context context)
    {
        return getString(context, "USER_COOKIE");
    }

    public static void setUserCookie(Context context, String value)
    {
        putString(context, "USER_COOKIE", value);
    }

    /**
     * Like the other timestamp getters, returns 0 until a value has been written.
     */
    public static long getLastSendLogTimestamp(Context context)
    {
        return getLong(context, "LAST_SEND_LOG_TIMESTAMP");
    }

    public static void setLastSendLogTimestamp(Context context, long value)
    {
        putLong(context, "LAST_SEND_LOG_TIMESTAMP", value);
    }

    public static long getLastSessionStartLogTimestamp(Context context)
    {
        return getLong(context, "LAST_SESSION_START_LOG_TIMESTAMP");
    }

    public static void setLastSessionStartLogTimestamp(Context context, long value)
    {
        putLong(context, "LAST_SESSION_START_LOG_TIMESTAMP", value);
    }

    public static long getLastSessionEndLogTimestamp(Context context)
    {
        return getLong(context, "LAST_SESSION_END_LOG_TIMESTAMP");
    }

    public static void setLastSessionEndLogTimestamp(Context context, long value)
    {
        putLong(context, "LAST_SESSION_END_LOG_TIMESTAMP", value);
    }

    /**
     * Writes 0 instead of removing the key; since getLong also returns 0 for a missing key,
     * readers see the same value either way.
     */
    public static void clearLastSessionEndLogTimestamp(Context context)
    {
        putLong(context, "LAST_SESSION_END_LOG_TIMESTAMP", 0L);
    }

    /**
     * True when the key has never been written, because PrefsHelper.getBoolean defaults to true;
     * false when the context is null.
     */
    public static boolean isAppFirstStart(Context context)
    {
        return getBoolean(context, "APP_FIRST_START");
    }

    public static void setAppFirstStart(Context context, boolean value)
    {
        putBoolean(context, "APP_FIRST_START", value);
    }

    public static String getEventLog(Context context)
    {
        return getString(context, "EVENT_LOG");
    }

    public static void setEventLog(Context context, String value)
    {
        putString(context, "EVENT_LOG", value);
    }

    public static String getRecentEventLog(Context context)
    {
        return getString(context, "RECENT_EVENT_LOG");
    }

    public static void setRecentEventLog(Context context, String value)
    {
        putString(context, "RECENT_EVENT_LOG", value);
    }

    /**
     * Returns what ReferrerReceiver saved, or null when nothing was saved or after
     * clearInstallReferrerParam.
     */
    public static String getInstallReferrerParam(Context context)
    {
        return getString(context, "INSTALL_REFERRER_PARAM");
    }

    public static void setInstallReferrerParam(Context context, String value)
    {
        putString(context, "INSTALL_REFERRER_PARAM", value);
    }

    /**
     * Removes the key, so getInstallReferrerParam returns null afterwards.
     */
    public static void clearInstallReferrerParam(Context context)
    {
        remove(context, "INSTALL_REFERRER_PARAM");
    }

    public static String getFbeacon(Context context)
    {
        return getString(context, "FBEACON");
    }

    public static void setFbeacon(Context context, String value)
    {
        putString(context, "FBEACON", value);
    }

    /**
     * Removes the key, so getFbeacon returns null until setFbeacon stores a value again.
     */
    public static void clearFbeacon(Context context)
    {
        remove(context, "FBEACON");
    }

    /**
     * Getters are private and putters public, so outside code can write any key in this file but
     * can read only through the named accessors.
     */
    private static String getString(Context context, String key)
    {
        return PrefsHelper.getString(getPreferences(context), key);
    }

    public static void putString(Context context, String key, String value)
    {
        PrefsHelper.putString(getPreferences(context), key, value);
    }

    public static void remove(Context context, String key)
    {
        PrefsHelper.remove(getPreferences(context), key);
    }

    private static long getLong(Context context, String key)
    {
        return PrefsHelper.getLong(getPreferences(context), key);
    }

    public static void putLong(Context context, String key, long value)
    {
        PrefsHelper.putLong(getPreferences(context), key, value);
    }

    private static int getInt(Context context, String key)
    {
        return PrefsHelper.getInt(getPreferences(context), key);
    }

    public static void putInt(Context context, String key, int value)
    {
        PrefsHelper.putInt(getPreferences(context), key, value);
    }

    private static boolean getBoolean(Context context, String key)
    {
        return PrefsHelper.getBoolean(getPreferences(context), key);
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        PrefsHelper.putBoolean(getPreferences(context), key, value);
    }

    /**
     * Every accessor shares this one file name, so all keys live in one file; changing it would
     * leave earlier stored values unread.
     */
    private static SharedPreferences getPreferences(Context context)
    {
        return PrefsHelper.getPreferences(context, "YJ_APPTRACKING_PREFERENCE");
    }
}

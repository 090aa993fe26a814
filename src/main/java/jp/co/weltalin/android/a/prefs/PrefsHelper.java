/*
 * Null-tolerant wrappers around SharedPreferences. getPreferences opens a private preferences
 * file, and each getter or putter works on the instance it is given, returning a fixed default or
 * doing nothing when that instance is null. Each put or remove goes through an editor and commit,
 * so the write completes synchronously on the calling thread before the method returns.
 */
package jp.co.weltalin.android.a.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.weltalin.android.a.util.Logger;

public class PrefsHelper
{
    public static SharedPreferences getPreferences(Context context, String preferenceName)
    {
        // A null context yields null preferences, which every other method here treats as a no-op
        // or a default.
        if (context == null) {
            Logger.warn("Failed to get SharedPreferences");
            return null;
        }

        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences preferences, String key)
    {
        // Returns null both for a missing key and for null preferences.
        if (preferences == null) return null;

        return preferences.getString(key, null);
    }

    public static void remove(SharedPreferences preferences, String key)
    {
        if (preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putString(SharedPreferences preferences, String key, String value)
    {
        if (preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static long getLong(SharedPreferences preferences, String key)
    {
        if (preferences == null) return 0L;

        // An absent key reads as 0, the same as a stored 0, so callers cannot tell the two apart.
        return preferences.getLong(key, 0L);
    }

    public static void putLong(SharedPreferences preferences, String key, long value)
    {
        if (preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static int getInt(SharedPreferences preferences, String key)
    {
        if (preferences == null) return 0;

        return preferences.getInt(key, 0);
    }

    public static void putInt(SharedPreferences preferences, String key, int value)
    {
        if (preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean getBoolean(SharedPreferences preferences, String key)
    {
        if (preferences == null) return false;

        // An absent key reads as true, while a null preferences instance reads as false.
        return preferences.getBoolean(key, true);
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value)
    {
        if (preferences == null) return;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}

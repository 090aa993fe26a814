/*
 * Writes to Android's log under the tag MobileInsight. Every public method passes a level and a
 * condition to log. Condition 0 always writes, while condition 1, used by the IfEnabled variants,
 * writes only while enabled is true. The return value is what android.util.Log returned, or -1
 * when nothing was written.
 */
package jp.co.weltalin.android.a.util;

import android.util.Log;

public final class Logger
{
    /**
     * Gates only the IfEnabled methods; the other methods ignore it.
     */
    private static boolean enabled = false;

    public static int debug(String message)
    {
        return logAtLevel(Log.DEBUG, message, null);
    }

    public static int warn(String message)
    {
        return logAtLevel(Log.WARN, message, null);
    }

    public static int warnWithException(String message, Throwable t)
    {
        return logAtLevel(Log.WARN, message, t);
    }

    public static int error(String message)
    {
        return logAtLevel(Log.ERROR, message, null);
    }

    public static int errorWithException(String message, Throwable t)
    {
        return logAtLevel(Log.ERROR, message, t);
    }

    public static int debugIfEnabled(String message)
    {
        return logAtLevelIfEnabled(Log.DEBUG, message, null);
    }

    public static int warnIfEnabled(String message)
    {
        return logAtLevelIfEnabled(Log.WARN, message, null);
    }

    public static int errorIfEnabled(String message)
    {
        return logAtLevelIfEnabled(Log.ERROR, message, null);
    }

    private static int logAtLevel(int level, String message, Throwable t)
    {
        return log(level, 0, message, t);
    }

    private static int logAtLevelIfEnabled(int level, String message, Throwable t)
    {
        return log(level, 1, message, t);
    }

    private static int log(int level, int condition, String message, Throwable t)
    {
        int written = -1;
        // The switch is the whole body of this if, so a suppressed message leaves written at -1.
        if (isEnabledFor(condition))
            switch (level) {
            case Log.VERBOSE:
                written = Log.v("MobileInsight", message, t);
                break;
            case Log.DEBUG:
                written = Log.d("MobileInsight", message, t);
                break;
            case Log.INFO:
                written = Log.i("MobileInsight", message, t);
                break;
            case Log.WARN:
                written = Log.w("MobileInsight", message, t);
                break;
            case Log.ERROR:
                written = Log.e("MobileInsight", message, t);
                break;
            // An unknown level logs a complaint at error level but still returns -1, because
            // written is not set.
            default:
                Log.e("MobileInsight", "Not valid parameter kind : " + level);
                break;
            }
        return written;
    }

    private static boolean isEnabledFor(int condition)
    {
        // Any condition other than 0 depends on enabled.
        return (condition == 0) || (enabled);
    }
}

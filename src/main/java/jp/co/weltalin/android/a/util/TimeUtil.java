/*
 * Gives the current time in whole seconds; the division truncates, so 12999 ms gives 12.
 */
package jp.co.weltalin.android.a.util;

public class TimeUtil
{
    public static long nowInSeconds()
    {
        return toSeconds(System.currentTimeMillis());
    }

    private static long toSeconds(long milliseconds)
    {
        return milliseconds / 1000L;
    }
}

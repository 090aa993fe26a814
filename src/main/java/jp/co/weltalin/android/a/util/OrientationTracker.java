/*
 * Remembers the last screen orientation so callers can detect a change.
 */
package jp.co.weltalin.android.a.util;

import android.content.Context;

public class OrientationTracker
{
    /**
     * Configuration orientation values are never negative, so -1 means nothing recorded yet and
     * makes hasOrientationChanged return true until updateOrientation runs.
     */
    private static int lastOrientation = -1;

    public static synchronized boolean isUninitialized()
    {
        return lastOrientation == -1;
    }

    public static synchronized boolean hasOrientationChanged(Context context)
    {
        return lastOrientation != getOrientation(context);
    }

    public static synchronized void updateOrientation(Context context) {
        lastOrientation = getOrientation(context);
    }

    private static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}

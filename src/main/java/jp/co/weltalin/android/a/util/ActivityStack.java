/*
 * A process-wide singleton list of started activities, ordered by start time with the most recent
 * last. Every method synchronizes on the instance, so pushes, removals and reads do not
 * interleave.
 */
package jp.co.weltalin.android.a.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The started (visible) activities of the application, the last started on top.
 */
public class ActivityStack
{
    private static final ActivityStack instance = new ActivityStack();

    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance()
    {
        return instance;
    }

    public synchronized void push(Activity activity)
    {
        // Removing first keeps each activity in the list at most once, and moves a restarted one
        // to the top.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity)
    {
        activities.remove(activity);
    }

    public synchronized Activity getTopActivity()
    {
        // Returns null when no activity is in the list.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public synchronized int size()
    {
        return activities.size();
    }
}

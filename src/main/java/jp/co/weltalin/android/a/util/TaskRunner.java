/*
 * Runs a task either on the main thread through a new main-looper Handler, or on a newly created
 * thread for each call.
 */
package jp.co.weltalin.android.a.util;

import android.os.Handler;
import android.os.Looper;

public class TaskRunner
{
    public static void runOnMainThread(Runnable task)
    {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static void runInBackground(Runnable task) {
        new Thread(task).start();
    }
}

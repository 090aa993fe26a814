/*
 * Static helpers the tracker uses to decide on and perform its browser-open and background-send
 * steps. A browser-open counter kept in TrackerPrefs is read, incremented or overwritten here and
 * compared with the configured start threshold. Sends run on a LogSendTask, and the last-send
 * timestamp is stored in seconds.
 */
package jp.co.weltalin.android.tracker.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import jp.co.weltalin.android.tracker.task.LogSendTask;
import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.tracker.sender.EventStore;
import jp.co.weltalin.android.a.util.TimeUtil;
import jp.co.weltalin.android.tracker.settings.AppConfig;

public class TrackingActions {

    public static boolean hasUnsentEvents(Context context) {
        return EventStore.getEvents(context).length() > 0;
    }

    public static void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK lets startActivity work when the context is not an Activity, such as an
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void sendInBackground(Context context, String appId, String appSecret, String winnerUrl) {

        // From Honeycomb on, plain execute() runs AsyncTasks one at a time, so the thread-pool
        // executor is named to let this send run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LogSendTask(context, appId, appSecret, winnerUrl)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new LogSendTask(context, appId, appSecret, winnerUrl).execute();
        }
    }

    public static boolean isRetryDue(Context context, AppConfig config) {
        int openCount = TrackerPrefs.getBrowserOpenCount(context);
        int openStart = config.getOpenBrowserStart();

        // The check counts the open about to happen. With openStart 2, a stored count of 1 gives 1
        // + 1 >= 2, which is true, while a count of 0 gives false.
        return (openCount + 1) >= openStart;
    }

    public static boolean shouldOpenBrowser(AppConfig config) {
        return config.isOpenBrowserFlg();
    }

    public static int getOpenCount(Context context) {
        return TrackerPrefs.getBrowserOpenCount(context);
    }

    public static void incrementOpenCount(Context context) {
        int openCount = TrackerPrefs.getBrowserOpenCount(context);
        TrackerPrefs.setBrowserOpenCount(context, openCount + 1);
    }

    public static void setOpenCount(Context context, int openCount) {
        TrackerPrefs.setBrowserOpenCount(context, openCount);
    }

    public static void saveLastSentTime(Context context) {
        TrackerPrefs.setLastSendLogTimestamp(context, TimeUtil.nowInSeconds());
    }
}

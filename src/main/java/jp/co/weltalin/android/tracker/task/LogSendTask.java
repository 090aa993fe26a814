package jp.co.weltalin.android.tracker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.DeviceIds;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.tracker.action.QueryBuilder;
import jp.co.weltalin.android.tracker.action.TrackingActions;

/**
 * Opens the browser on the tracking URL (winnerUrl with the encrypted advertising id and the
 * install referrer). The advertising id is read off the main thread; without one nothing opens.
 */
public class LogSendTask extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final String appId;
    private final String appSecret;
    private final String winnerUrl;

    public LogSendTask(Context context, String appId, String appSecret, String winnerUrl) {
        this.context = context;
        this.appId = appId;
        this.appSecret = appSecret;
        this.winnerUrl = winnerUrl;
    }

    @Override
    protected String doInBackground(Void... params) {
        if (TextUtils.isEmpty(DeviceIds.getAdvertisingId(context))) {
            Logger.warn("Skip opening browser: no Advertising ID for " + appId);
            return null;
        }
        return QueryBuilder.buildTrackingUrl(context, winnerUrl, appSecret, TrackerPrefs.getInstallReferrerParam(context));
    }

    @Override
    protected void onPostExecute(String url) {
        if (url == null) {
            return;
        }
        TrackingActions.openUrl(context, url);
        TrackingActions.saveLastSentTime(context);
    }
}

/*
 * Sends the gzipped payload to the event endpoint and, once the post succeeds, records the send
 * time and clears the stored events, referrer and pending id. When no session exists yet, the
 * session is started on the main thread and the send moves to a background task; there a failure
 * is only printed, not thrown. sendEventLogNow is synchronized on the class, so concurrent sends
 * run one after another.
 */
package jp.co.weltalin.android.tracker.sender;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.co.weltalin.android.tracker.TrackerException;
import jp.co.weltalin.android.a.util.GzipCompressor;
import jp.co.weltalin.android.a.util.JsonUtil;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.tracker.util.SessionState;
import jp.co.weltalin.android.a.util.TaskRunner;
import jp.co.weltalin.android.a.util.TimeUtil;
import jp.co.weltalin.android.tracker.util.http.HttpClient;
import jp.co.weltalin.android.tracker.util.http.HttpException;
import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.tracker.endpoint.Endpoints;
import jp.co.weltalin.android.tracker.settings.AppConfig;

import org.json.JSONObject;

public class EventLogSender {

    /**
     * Sends the event log. When no session exists yet, the session is started
     * first and the log is sent on a background task.
     */
    public static void sendEventLog(final Context context, final String appId, final String appSecret, final AppConfig appConfig) throws TrackerException {
        Logger.debug("[SEND EVENTLOG]");
        // Without a session, this call returns before anything is sent: SessionState.start runs on
        // the main thread, then the send is queued in the background.
        if (SessionState.getSessionId() == null) {
            TaskRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    SessionState.start(context);
                    TaskRunner.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                sendEventLogNow(context, appId, appSecret, appConfig);
                            } catch (TrackerException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            sendEventLogNow(context, appId, appSecret, appConfig);
        }
    }

    static synchronized void sendEventLogNow(Context context, String appId, String appSecret, AppConfig appConfig) throws TrackerException {
        // Load tracking id
        String trackingId = TrackerPrefs.getWebBcookie(context);
        // A stored web bcookie is required. Without one (null or empty), nothing is built or sent
        // and stored events stay in place.
        if (TextUtils.isEmpty(trackingId)) {
            Logger.debug("Skip sending log data.");
            return;
        }

        // Build / Compress payload
        JSONObject payload = PayloadBuilder.buildPayload(context, appId, appSecret, trackingId);
        Logger.debug("Sending Data: " + JsonUtil.toPrettyString(payload));

        byte[] body;
        try {
            body = GzipCompressor.compress(payload.toString());
        } catch (IOException e) {
            throw new TrackerException("Failed to compress log", e);
        }

        // Load Referer
        String referer = null;
        // A null config counts as referer off, so no referer header is added and the stored
        // referrer is kept.
        if (appConfig != null && appConfig.isUseReferer()) {
            referer = TrackerPrefs.getInstallReferrerParam(context);
        }

        // Load PendingId
        String pendingId = TrackerPrefs.getFbeacon(context);

        // Resolve
        final HashMap<String, String> headers = SendHeaders.buildSendHeaders(appId, appSecret, referer);
        final String baseUrl = Endpoints.getEventUrl();

        // Request
        try {
            // Any HttpException stops here, before the timestamp update and the clearing steps, so
            // events, referrer and pending id survive for a later attempt.
            HttpClient.post(baseUrl, body, headers);
        } catch (HttpException e) {
            throw new TrackerException(e.getMessage(), e);
        }

        // Successfully sent

        // Update sent time
        TrackerPrefs.setLastSendLogTimestamp(context, TimeUtil.nowInSeconds());

        // Clear event data
        EventStore.clear(context);

        // Clear referer
        if (!TextUtils.isEmpty(referer)) {
            // The referrer is cleared only when it was read for this request and went out in its
            // headers.
            TrackerPrefs.clearInstallReferrerParam(context);
        }

        // Clear PendingId
        if (!TextUtils.isEmpty(pendingId)) {
            // The pending id was read before the request and is cleared only after a successful
            // post.
            TrackerPrefs.clearFbeacon(context);
        }
    }
}

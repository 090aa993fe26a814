package jp.co.weltalin.android.tracker.sender;

import android.content.Context;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.Logger;
import jp.co.weltalin.android.tracker.util.SessionState;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadBuilder {

    /**
     * The body of one event post: who sends (app, tracking id, session, pending id) and the stored
     * events. The app secret travels in the headers.
     */
    public static JSONObject buildPayload(Context context, String appId, String appSecret, String trackingId) {
        JSONObject payload = new JSONObject();
        try {
            payload.put("app_id", appId);
            payload.put("tracking_id", trackingId);
            payload.put("session_id", SessionState.getSessionId());
            payload.put("pending_id", TrackerPrefs.getFbeacon(context));
            payload.put("events", EventStore.getEventsToSend(context));
        } catch (JSONException e) {
            Logger.error("Failed to build payload");
        }
        return payload;
    }
}

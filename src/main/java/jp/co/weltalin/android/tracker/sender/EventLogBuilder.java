/*
 * Assembles one event log JSON object with id, time, type, event name, the first-launch flag and
 * the recent log history in reverse order, plus the sequence and parameters of the given
 * EventData.
 */
package jp.co.weltalin.android.tracker.sender;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.event.EventData;
import jp.co.weltalin.android.event.EventJson;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogBuilder {

    public static JSONObject buildEventLog(Context context, int id, long time, String type, String event, EventData eventData) {
        JSONObject result = null;
        JSONObject json = new JSONObject();

        try {
            json.put("id", id);
            json.put("time", time);
            json.put("start_time", 0);
            json.put("p_session_end", 0);
            json.put("type", type);

            // The stored first-launch flag is read and then cleared, so only the first log built
            // after a fresh start carries "first": true.
            boolean isFirst = EventState.isFirstLaunch(context);
            json.put("first", EventState.isFirstLaunch(context));
            if (isFirst) {
                EventState.setFirstLaunch(context,false);
            }
            // A null or empty event name becomes "", so the "event" key is always written.
            event = TextUtils.isEmpty(event) ? "" : event;
            json.put("event", event);
            json.put("previous_event", EventState.reverseArray(RecentLog.getRecentLogs(context)));

            // result is assigned only here. A null eventData therefore returns null even though
            // the other fields were filled, and a JSONException also returns null.
            if (eventData != null) {
                json.put("default_event_id", eventData.getSequence());
                json.put("default_event_params", EventJson.extractParams(eventData));
                result = json;
            }
        } catch (JSONException e) {
            return null;
        }

        return result;
    }
}

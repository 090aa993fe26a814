package jp.co.weltalin.android.event;

import org.json.JSONObject;

/**
 * Base for events; getSequence is written as default_event_id in the event log.
 */
public abstract class EventData {

    protected int sequence;

    public int getSequence() {
        return sequence;
    }

    /**
     * @return the default parameters of this event.
     */
    abstract JSONObject getDefaultParams();
}

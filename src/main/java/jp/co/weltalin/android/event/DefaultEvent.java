package jp.co.weltalin.android.event;

import org.json.JSONObject;

/**
 * An event the tracker records by itself; its sequence names the kind.
 */
public class DefaultEvent extends EventData {

    public static final int SESSION_START = 1;
    public static final int SESSION_END = 2;

    public DefaultEvent(int sequence) {
        this.sequence = sequence;
    }

    @Override
    JSONObject getDefaultParams() {
        return new JSONObject();
    }
}

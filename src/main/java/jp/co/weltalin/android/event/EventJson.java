package jp.co.weltalin.android.event;

import org.json.JSONObject;

public class EventJson {

    /**
     * @param eventData    event to read the parameters from
     * @return  default_param
     */
    public static JSONObject extractParams(EventData eventData){
        // Public access to the package-private getDefaultParams for callers outside this package.
        return eventData.getDefaultParams();
    }
}

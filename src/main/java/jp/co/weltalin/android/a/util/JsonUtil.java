/*
 * Null-tolerant JSON readers that return a fallback when a key is missing or holds JSON null. Also
 * formats indented output, falling back to compact output when indenting fails.
 */
package jp.co.weltalin.android.a.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil
{
    public static String getStringOrNull(JSONObject object, String key) throws JSONException
    {
        return (object.has(key)) && (!object.isNull(key)) ? object.getString(key) : null;
    }

    public static int getIntOrDefault(JSONObject object, String key) throws JSONException {
        // The fallback is -1, so a stored -1 cannot be told apart from a missing key; a present
        // value of the wrong type still throws JSONException.
        return (object.has(key)) && (!object.isNull(key)) ? object.getInt(key) : -1;
    }

    public static boolean getBooleanOrFalse(JSONObject object, String key) throws JSONException
    {
        return (object.has(key)) && (!object.isNull(key)) ? object.getBoolean(key) : false;
    }

    public static JSONObject getJsonObjectOrNull(JSONObject object, String key) throws JSONException {
        return (object.has(key)) && (!object.isNull(key)) ? object.getJSONObject(key) : null;
    }

    public static String toPrettyString(JSONObject json)
    {
        return toIndentedString(json, 4);
    }

    /**
     * With indentSpaces 4, each nesting level is indented four more spaces.
     */
    public static String toIndentedString(JSONObject json, int indentSpaces)
    {
        String string;
        try {
            string = json.toString(indentSpaces);
        } catch (JSONException e) {
            string = json.toString();
        }
        return string;
    }
}

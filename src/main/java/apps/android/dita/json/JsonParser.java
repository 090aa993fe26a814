/*
 * Turns JSON from the community screen into a guest flag, a list of HeaderSetting and a
 * CommentSetting. Missing optional keys fall back to false, empty text or zero. Missing required
 * keys throw JSONException to the caller.
 */
package apps.android.dita.json;

import apps.android.dita.model.CommentSetting;
import apps.android.dita.model.HeaderSetting;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * コミュニティ画面のJSONを読む
 */
public class JsonParser {
	/** users.isGuestの結果。読めないときはゲストとする */
	public static boolean parseIsGuest(String json) {
		try {
			return new JSONObject(json).getBoolean("isGuest");
		} catch (JSONException e) {
			// Malformed JSON, or a missing or non-boolean isGuest, is caught here, so any parse
			// failure yields true.
			return true;
		}
	}

	/** {"header":[{"back":true,"browserBack":false,"logo":true,"notification":false,"magazineTab":false,"setting":true,"title":""}]} */
	public static List<HeaderSetting> parseHeaderSettings(JSONObject json) throws JSONException {
		List<HeaderSetting> list = new ArrayList<HeaderSetting>();
		// A missing or non-array "header" key throws. An empty array gives an empty list.
		JSONArray array = json.getJSONArray("header");
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			HeaderSetting setting = new HeaderSetting();
			// optBoolean returns false for a missing or non-boolean key, so each absent flag
			// becomes false.
			setting.back = item.optBoolean("back");
			setting.browserBack = item.optBoolean("browserBack");
			setting.logo = item.optBoolean("logo");
			setting.notification = item.optBoolean("notification");
			setting.magazineTab = item.optBoolean("magazineTab");
			setting.setting = item.optBoolean("setting");
			// A missing title becomes an empty string rather than null.
			setting.title = item.optString("title", "");
			list.add(setting);
		}
		return list;
	}

	/** {"textLimit":100,"defaultText":"...","byteLimit":300,"callback":"callbackComment"} */
	public static CommentSetting parseCommentSetting(JSONObject json) throws JSONException {
		CommentSetting setting = new CommentSetting();
		// textLimit and callback are required and throw when absent, while byteLimit defaults to 0
		// and defaultText to an empty string.
		setting.textLimit = json.getInt("textLimit");
		setting.defaultText = json.optString("defaultText", "");
		setting.byteLimit = json.optInt("byteLimit", 0);
		setting.callbackName = json.getString("callback");
		return setting;
	}
}

/*
 * Wraps a raw server reply and turns its top-level JSON fields into a map of strings.
 */
package apps.android.dita.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アプリのサーバの応答(JSON)。例: {"code":"200","msg":"OK"}
 */
public class ApiResponse {
	private final String body;

	public ApiResponse(String body) {
		this.body = body;
	}

	/**
	 * @return 応答の各項目を文字列にしたもの
	 * @throws JSONException 応答がないかJSONでないとき
	 */
	public Map getResult() throws JSONException {
		if (body == null) {
			throw new JSONException("no response");
		}
		JSONObject json = new JSONObject(body);
		Map result = new HashMap();
		for (Iterator i = json.keys(); i.hasNext();) {
			String key = (String) i.next();
			// getString turns non-string values into text, so {"code":200} yields "200" just as
			// {"code":"200"} does.
			result.put(key, json.getString(key));
		}
		return result;
	}
}

/*
 * Persists one device ID string in its own "dita_device" preferences file; setUniqueId commits
 * synchronously, and a later getUniqueId returns the stored ID, or empty text if none was set.
 */
package apps.android.dita.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 端末固有IDの保存先
 */
public class DeviceIdStore {
	private static final String KEY_UNIQUE_ID = "unique_id";
	private final SharedPreferences prefs;

	public DeviceIdStore(Context context) {
		prefs = context.getSharedPreferences("dita_device", Context.MODE_PRIVATE);
	}

	/**
	 * @return 保存されたID。未保存のとき空文字
	 */
	public String getUniqueId() {
		return prefs.getString(KEY_UNIQUE_ID, "");
	}

	public void setUniqueId(String uniqueId) {
		prefs.edit().putString(KEY_UNIQUE_ID, uniqueId).commit();
	}
}

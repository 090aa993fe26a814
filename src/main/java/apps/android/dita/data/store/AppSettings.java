package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリの設定
 */
public class AppSettings {
	private static final String KEY_USE_MAIN_ACTIVITY = "use_main_activity";
	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
	}

	/**
	 * @return true:トップ画面にMainActivityを使う false:MainActivity1を使う
	 */
	public boolean useMainActivity() {
		return prefs.getBoolean(KEY_USE_MAIN_ACTIVITY, false);
	}
}

/*
 * Stores the first-launch flag in the shared "dita" preferences; it reads true until
 * setFirstLaunch writes a value, and commit writes synchronously.
 */
package apps.android.dita.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリ全体の設定(初回起動フラグ)
 */
public class AppPreferences {
	private static final String KEY_FIRST_LAUNCH = "first_launch";
	private final SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
	}

	public boolean isFirstLaunch() {
		return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
	}

	public void setFirstLaunch(boolean firstLaunch) {
		prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).commit();
	}
}

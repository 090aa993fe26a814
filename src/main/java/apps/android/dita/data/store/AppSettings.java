/*
 * Reads which top screen to use from the "dita" preferences. It also answers whether the rating
 * prompt should appear, using a static application context that the most recent constructor call
 * captured.
 */
package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import apps.android.dita.data.pref.LaunchCounter;

/**
 * アプリの設定
 */
public class AppSettings {
	private static final String KEY_USE_MAIN_ACTIVITY = "use_main_activity";
	private final SharedPreferences prefs;

	public AppSettings(Context context) {
		prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
		// Kept in a static field so shouldShowRating works without an instance. It stays null
		// until some AppSettings has been constructed.
		appContext = context.getApplicationContext();
	}

	/**
	 * @return true:トップ画面にMainActivityを使う false:MainActivity1を使う
	 */
	public boolean useMainActivity() {
		return prefs.getBoolean(KEY_USE_MAIN_ACTIVITY, false);
	}

	/** 最後に作られたAppSettingsのアプリケーションコンテキスト */
	private static Context appContext;

	/**
	 * @return true:アプリ評価をまだしていない(評価の案内を出す)
	 */
	public static boolean shouldShowRating() {
		// Returns false before any AppSettings exists. Otherwise it returns true unless the
		// LaunchCounter count is exactly -1.
		return appContext != null && new LaunchCounter(appContext).getCount() != -1;
	}
}

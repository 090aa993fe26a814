/*
 * Keeps the completion-screen count as an int in the shared "dita" preferences, the same file that
 * AppPreferences and InviteTracker use; an unset count reads 0.
 */
package apps.android.dita.data.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 送信完了画面の表示回数。-1はアプリ評価済み(数えない)
 */
public class LaunchCounter {
	private static final String KEY_COUNT = "launch_count";
	private final SharedPreferences prefs;

	public LaunchCounter(Context context) {
		prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
	}

	public int getCount() {
		return prefs.getInt(KEY_COUNT, 0);
	}

	public void setCount(int count) {
		prefs.edit().putInt(KEY_COUNT, count).commit();
	}
}

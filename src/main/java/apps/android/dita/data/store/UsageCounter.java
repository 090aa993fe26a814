/*
 * Each construction reads usage_count from the "dita" preferences, adds one and writes the result
 * back. The new value is kept in a static field, which getCount returns.
 */
package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * トップ画面の利用回数。作成されるたびに1増える
 */
public class UsageCounter {
	private static final String KEY_COUNT = "usage_count";
	private static int count;

	public UsageCounter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
		count = prefs.getInt(KEY_COUNT, 0) + 1;
		prefs.edit().putInt(KEY_COUNT, count).commit();
	}

	public static int getCount() {
		// Returns 0 until the first UsageCounter is constructed in this process.
		return count;
	}
}

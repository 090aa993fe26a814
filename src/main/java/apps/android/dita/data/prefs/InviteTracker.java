/*
 * Counts invite screen openings in the shared "dita" preferences.
 */
package apps.android.dita.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 招待画面を開いた記録(回数と最後の日時)
 */
public class InviteTracker {
	private static final String KEY_COUNT = "invite_count";
	private static final String KEY_LAST = "invite_last_time";
	private final SharedPreferences prefs;

	public InviteTracker(Context context) {
		prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
	}

	/** 招待画面を開いたことを記録する */
	public void record() {
		// Reads the old count (0 when unset) and writes count+1 with the current epoch
		// milliseconds in one commit; e.g. the third call stores 3.
		prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1)
				.putLong(KEY_LAST, System.currentTimeMillis()).commit();
	}
}

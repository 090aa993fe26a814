/*
 * Records in the shared "dita" preferences that the KDDI induction screen should stay hidden. save
 * only ever writes true, so nothing in this class can clear the flag again.
 */
package apps.android.dita.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KDDI会員誘導画面の「次回から表示しない」設定を保存する
 */
public class SettingsWriter {
	public static final String KEY_HIDE_KDDI_INDUCTION = "hide_kddi_induction";
	private final SharedPreferences prefs;

	public SettingsWriter(Context context) {
		prefs = context.getSharedPreferences("dita", Context.MODE_PRIVATE);
	}

	/**
	 * 誘導画面を次回から表示しないことを保存する
	 */
	public void save() {
		prefs.edit().putBoolean(KEY_HIDE_KDDI_INDUCTION, true).commit();
	}
}

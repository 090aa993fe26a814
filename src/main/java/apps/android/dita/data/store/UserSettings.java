/*
 * Opens the "dita_user" preferences and exposes them through a package-visible field. The class
 * defines no keys of its own.
 */
package apps.android.dita.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * ユーザーの設定。作成時に保存先を用意する
 */
public class UserSettings {
	final SharedPreferences prefs;

	public UserSettings(Context context) {
		prefs = context.getSharedPreferences("dita_user", Context.MODE_PRIVATE);
	}
}

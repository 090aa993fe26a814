/*
 * Reads the first app_config row into an AppConfig. The table is created first, so a fresh install
 * can read it without error.
 */
package apps.android.dita.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.android.dita.application.DitaApplication;
import apps.android.dita.model.AppConfig;

/**
 * アプリ設定(app_configテーブルの1行)を読み込む
 */
public class ConfigDao {
	private final Context context;

	public ConfigDao(Context context) {
		this.context = context;
	}

	/**
	 * @return 保存されている設定。行がないときは値がすべてnull
	 */
	public AppConfig getConfig() {
		SQLiteDatabase db = ((DitaApplication) context.getApplicationContext()).getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS app_config (stat_value1 TEXT, stat_value2 TEXT, stat_value3 TEXT, "
				+ "stat_value4 TEXT, stat_value5 TEXT)");
		AppConfig config = new AppConfig();
		// The limit "1" reads at most one row; when there is none, moveToFirst fails and all five
		// fields stay null.
		Cursor c = db.query("app_config", new String[] { "stat_value1", "stat_value2", "stat_value3",
				"stat_value4", "stat_value5" }, null, null, null, null, null, "1");
		try {
			if (c.moveToFirst()) {
				config.statValue1 = c.getString(0);
				config.statValue2 = c.getString(1);
				config.statValue3 = c.getString(2);
				config.statValue4 = c.getString(3);
				config.statValue5 = c.getString(4);
			}
		} finally {
			// Closed in finally, so the cursor is released even when reading a column throws.
			c.close();
		}
		return config;
	}
}

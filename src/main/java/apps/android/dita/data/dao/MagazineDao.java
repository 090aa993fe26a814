/*
 * Reads the community screen's page refresh interval from magazine_setting, a table the
 * constructor creates if it is missing.
 */
package apps.android.dita.data.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import apps.android.dita.application.DitaApplication;

/**
 * コミュニティ画面の設定(ページキャッシュの更新間隔)
 */
public class MagazineDao {
	private final SQLiteDatabase db;

	public MagazineDao(Context context) {
		db = ((DitaApplication) context.getApplicationContext()).getDatabase();
		db.execSQL("CREATE TABLE IF NOT EXISTS magazine_setting (update_interval INTEGER)");
	}

	/**
	 * @return ページを取り直すまでの間隔(ミリ秒)。未設定のときは0(毎回確認する)
	 */
	public long getUpdateInterval() {
		Cursor c = db.query("magazine_setting", new String[] {"update_interval"}, null, null, null, null, null, "1");
		try {
			// Only the first row is read; when there is no row the result is 0.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}
}

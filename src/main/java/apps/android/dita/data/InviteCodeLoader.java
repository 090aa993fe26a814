/*
 * Reads the chosen columns of the first user_info row into a map keyed by column name.
 */
package apps.android.dita.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

/**
 * 保存されているユーザー情報(ID、ニックネーム、招待コード)を読み込む
 */
public class InviteCodeLoader {
	private final SQLiteDatabase db;

	public InviteCodeLoader(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * @return user_nickname と invite_code。未登録のときは空のマップ
	 */
	public HashMap load() {
		return read("user_nickname", "invite_code");
	}

	/**
	 * @return user_id。未登録のときは空のマップ
	 */
	public HashMap loadUserInfo() {
		return read("user_id");
	}

	private HashMap read(String... columns) {
		HashMap map = new HashMap();
		// The limit "1" takes only one row; when the table is empty the map stays empty, so
		// callers get null from get().
		Cursor c = db.query("user_info", columns, null, null, null, null, null, "1");
		try {
			if (c.moveToFirst()) {
				for (int i = 0; i < columns.length; i++) {
					// SQL NULL columns are stored as null values.
					map.put(columns[i], c.getString(i));
				}
			}
		} finally {
			c.close();
		}
		return map;
	}
}

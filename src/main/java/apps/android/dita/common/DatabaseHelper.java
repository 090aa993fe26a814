/*
 * Single shared SQLite helper for dita.db, created lazily from the application context. A new
 * database gets the user_info table with one blank row; the other tables are created by their own
 * stores when needed.
 */
package apps.android.dita.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * アプリのデータベース。各ストアは自分のテーブルを必要なときに作成する。
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "dita.db";
	private static final int DB_VERSION = 1;

	private static DatabaseHelper instance;

	/**
	 * Synchronized so that concurrent first calls build only one helper.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	private DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS user_info (user_id TEXT, user_nickname TEXT, invite_code TEXT)");
		// 未登録のユーザー。登録されるとuser_idが入る
		db.execSQL("INSERT INTO user_info (user_id, user_nickname, invite_code) VALUES ('', '', '')");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 書き込み可能なデータベースを返す。利用する側ごとに参照を取るので、その側のclose()は
	 * 自分の参照だけを解放する
	 * @param owner 利用する側の名前(ログ用)
	 */
	public SQLiteDatabase getDatabase(String owner) {
		Log.d("DatabaseHelper", "open by " + owner);
		SQLiteDatabase db = getWritableDatabase();
		// Adds a reference for this caller, so the caller's close() releases only that reference
		// and does not close the connection that other users share.
		db.acquireReference();
		return db;
	}
}

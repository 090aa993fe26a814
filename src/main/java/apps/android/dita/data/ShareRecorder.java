/*
 * Writes one share_history row per recipient, each row copying the same share type, sender, sent
 * flag and times, all inside one transaction.
 */
package apps.android.dita.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * 共有の履歴を送信先ごとに1行ずつ記録する
 */
public class ShareRecorder {
	private final SQLiteDatabase db;

	public ShareRecorder(SQLiteDatabase db) {
		this.db = db;
		db.execSQL("CREATE TABLE IF NOT EXISTS share_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "share_type TEXT, owner_id TEXT, owner_nickname TEXT, user_id TEXT, sent INTEGER, "
				+ "share_time TEXT, date_text TEXT)");
	}

	/**
	 * @param shareType 共有の種類(例:"SHARE_ID_NOT_MEMBER")
	 * @param ownerId 送信した人("@me")
	 * @param ownerNickname 送信した人のニックネーム
	 * @param userIds 送信先のID
	 * @param sent 送信済みか
	 * @param shareTime 送信時刻(ミリ秒の文字列)
	 * @param dateText 表示用の日時("yyyy.MM.dd HH:mm:ss")
	 */
	public void record(String shareType, String ownerId, String ownerNickname, String[] userIds, boolean sent,
			String shareTime, String dateText) {
		// If an exception leaves the loop early, endTransaction runs without the success mark and
		// rolls back every row of this call.
		db.beginTransaction();
		try {
			// An empty userIds array commits an empty transaction and writes nothing.
			for (int i = 0; i < userIds.length; i++) {
				ContentValues values = new ContentValues();
				values.put("share_type", shareType);
				values.put("owner_id", ownerId);
				values.put("owner_nickname", ownerNickname);
				values.put("user_id", userIds[i]);
				values.put("sent", sent ? 1 : 0);
				values.put("share_time", shareTime);
				values.put("date_text", dateText);
				db.insert("share_history", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}

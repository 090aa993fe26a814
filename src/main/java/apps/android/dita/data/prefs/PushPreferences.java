/*
 * Keeps push settings and the fields of the last received push in the "dita_push" preferences.
 * When never written, the switches read on, the push type reads 0, and the title and message read
 * null. Each setter commits on its own, so writing several fields causes several disk writes.
 */
package apps.android.dita.data.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * プッシュ通知の設定と、受信したプッシュの内容
 */
public class PushPreferences {
	private final SharedPreferences prefs;

	public PushPreferences(Context context) {
		prefs = context.getSharedPreferences("dita_push", Context.MODE_PRIVATE);
	}

	/** プッシュ通知を受け取るか */
	public boolean isPushEnabled() {
		return prefs.getBoolean("push_enabled", true);
	}

	/** 通知音を鳴らすか */
	public boolean isSoundEnabled() {
		return prefs.getBoolean("sound_enabled", true);
	}

	/** バイブさせるか */
	public boolean isVibrationEnabled() {
		return prefs.getBoolean("vibration_enabled", true);
	}

	public void setHasPush(boolean hasPush) {
		prefs.edit().putBoolean("has_push", hasPush).commit();
	}

	public int getPushType() {
		return prefs.getInt("push_type", 0);
	}

	public void setPushType(int type) {
		prefs.edit().putInt("push_type", type).commit();
	}

	public String getTitle() {
		return prefs.getString("title", null);
	}

	public void setTitle(String title) {
		prefs.edit().putString("title", title).commit();
	}

	public String getMessage() {
		return prefs.getString("message", null);
	}

	public void setMessage(String message) {
		prefs.edit().putString("message", message).commit();
	}

	/** 前回のプッシュで受けた付加データ(アクション、投稿、パッケージ名)を消す */
	public void clearPushData() {
		// Removes all five extra keys in one commit; type, title, message, has_push and
		// reward_page are kept.
		prefs.edit().remove("action").remove("action_user_id").remove("post_id").remove("post_user_id")
				.remove("pname").commit();
	}

	/**
	 * Call clearPushData before writing a new push's extras, or any key the new push lacks keeps
	 * the previous push's value.
	 */
	public void setAction(String action) {
		prefs.edit().putString("action", action).commit();
	}

	public void setActionUserId(String userId) {
		prefs.edit().putString("action_user_id", userId).commit();
	}

	public void setPostId(String postId) {
		prefs.edit().putString("post_id", postId).commit();
	}

	public void setPostUserId(String userId) {
		prefs.edit().putString("post_user_id", userId).commit();
	}

	public void setPname(String pname) {
		prefs.edit().putString("pname", pname).commit();
	}

	/** リワードのページ指定(履歴) */
	public void setRewardPage(String page) {
		prefs.edit().putString("reward_page", page).commit();
	}
}

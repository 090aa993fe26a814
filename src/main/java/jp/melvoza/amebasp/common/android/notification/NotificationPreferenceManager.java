/*
 * Keeps notification data in the app's default SharedPreferences: the settings object as a JSON
 * string, the time it was last fetched as a long, and the ID of the user it belongs to. Each save
 * opens its own editor and commits on its own, so the three values are written separately rather
 * than as one unit. When a key is absent, reads fall back to an empty JSON object, zero, and an
 * empty string.
 */
package jp.melvoza.amebasp.common.android.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.melvoza.amebasp.common.notification.NotificationSettingDto;

import net.arnx.jsonic.JSON;

/**
 * 通知用データ永続保存
 */
public class NotificationPreferenceManager {

	// 通知認可情報のキー
	public static final String KEY_NOTIFICATION_SETTING = "NOTIFICATION_SETTING";

	// 通知認可情報のデフォルト値
	public static final String DEFAULT_NOTIFICATION_SETTING = "{}";

	// 通知認可情報の最終取得時刻のキー
	public static final String KEY_GET_DATA_LAST_TIME = "GET_DATA_LAST_TIME";

	// 通知認可情報の最終取得時刻のデフォルト値
	public static final long DEFAULT_GET_DATA_LAST_TIME = 0L;

	// 通知設定情報に紐ずくAmebaIDの退避Key
	public static final String KEY_LAST_AMEBAID = "LAST_AMEBAID";

	// 通知設定情報に紐ずくAmebaIDの退避値セット
	public static final String DEFAULT_LAST_AMEBAID = "";

	// SharedPreferences
	private final SharedPreferences preferences;

	public NotificationPreferenceManager(Context context) {
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * 通知認可情報取得
	 * @return　保存されている通知認可情報（デフォルトはDEFAULT_NOTIFICATION_SETTING）
	 */
	public NotificationSettingDto getNotificationSetting() {
		String data = this.preferences.getString(KEY_NOTIFICATION_SETTING, DEFAULT_NOTIFICATION_SETTING);
		// With the default "{}" the decode yields an object built from an empty JSON object, so
		// callers get a value even before any save.
		return JSON.decode(data, NotificationSettingDto.class);
	}

	/**
	 * 通知認可情報保存
	 * @param data 通知認可情報
	 */
	public void saveNotificationSetting(NotificationSettingDto data) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(KEY_NOTIFICATION_SETTING, JSON.encode(data));
		// commit writes synchronously and returns a success flag, which is not checked here.
		editor.commit();
	}

	/**
	 * 通知認可情報最終取得時刻取得
	 * @return 通知認可情報の最終取得時刻（デフォルトはDEFAULT_GET_DATA_LAST_TIME）
	 */
	public long getDataGetLastTime() {
		// Zero means no fetch time has been saved yet.
		return this.preferences.getLong(KEY_GET_DATA_LAST_TIME, DEFAULT_GET_DATA_LAST_TIME);
	}

	/**
	 * 通知認可情報最終取得時刻保存
	 * @param time 設定する通知認可情報の最終取得時刻
	 */
	public void saveDataGetLastTime(long time) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(KEY_GET_DATA_LAST_TIME, time);
		editor.commit();
	}

	/**
	 * 前回ログインAmebaID取得メソッド
	 * @return MelvozaID
	 */
	public String getLastMelvozaId() {
		// An empty string means no user has been saved; the caller that updates it treats null and
		// empty alike.
		return this.preferences.getString(KEY_LAST_AMEBAID, DEFAULT_LAST_AMEBAID);
	}

	/**
	 * 前回ログインAmebaID保存メソッド
	 * @param melvozaId MelvozaID
	 */
	public void saveLastMelvozaId(String melvozaId) {
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(KEY_LAST_AMEBAID, melvozaId);
		editor.commit();
	}
}

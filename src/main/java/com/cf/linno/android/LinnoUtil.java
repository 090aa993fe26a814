/*
 * Static helpers that prepare values for the Linno web pages. They compress and Base64-encode
 * images, and list contacts that have email addresses as a string ready for a single-quoted
 * JavaScript literal. They also read the device language, the app version name and the Linno user
 * id. Failures are logged or turned into empty results instead of being thrown.
 */
package com.cf.linno.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * Linnoのページとやり取りする値の共通処理
 */
public class LinnoUtil {

	/**
	 * 画像を指定の形式で圧縮する
	 */
	public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest setting, and lossless formats such as PNG ignore it.
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/**
	 * 改行のないBase64文字列にする(JSの文字列にそのまま入れるため)
	 */
	public static String encodeBase64(byte[] bytes) {
		// NO_WRAP leaves out the line breaks the default flags insert every 76 characters, which
		// would split a JavaScript string literal.
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 端末の連絡先のうちメールアドレスのあるものを、JSの'...'に入れられるJSON配列 [{"name":..,"mail":..}] で返す
	 */
	public static String getAddressList(Activity activity) {
		JSONArray list = new JSONArray();
		Cursor cursor = null;
		try {
			cursor = activity.getContentResolver().query(Email.CONTENT_URI,
					new String[] { Email.DISPLAY_NAME, Email.DATA }, null, null, Email.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				JSONObject entry = new JSONObject();
				entry.put("name", cursor.getString(0));
				entry.put("mail", cursor.getString(1));
				list.put(entry);
			}
		} catch (SecurityException e) {
			Log.d("LinnoUtil", "no access to contacts");
		} catch (JSONException e) {
			Log.d("LinnoUtil", "address list: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added before each
		// quote is not doubled again. For example, the JSON for O'Neil yields O\'Neil.
		return list.toString().replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * @return 端末の設定言語(例:"ja")
	 */
	public static String getDeviceLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * @return アプリのバージョン名。取得できないときは空文字
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return 既定のロケールの言語
	 */
	public static String getLang() {
		// Uses the default locale, which can differ from the configuration locale that
		// getDeviceLanguage reads.
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Linnoにログインしているユーザーのid。未ログインのとき空文字
	 */
	public static String getUserId(Context context) {
		String userId = Linno.getInstance().getUserId();
		// Maps null from Linno to an empty string, so callers never receive null.
		return userId == null ? "" : userId;
	}
}

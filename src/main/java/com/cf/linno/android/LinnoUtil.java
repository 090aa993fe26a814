package com.cf.linno.android;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.util.Base64;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Linnoのページとやり取りする値の共通処理
 */
public class LinnoUtil {

	/**
	 * 画像を指定の形式で圧縮する
	 */
	public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	/**
	 * 改行のないBase64文字列にする(JSの文字列にそのまま入れるため)
	 */
	public static String encodeBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 端末の連絡先のうちメールアドレスのあるものを、JSの'...'に入れられるJSON配列 [{"name":..,"mail":..}] で返す
	 */
	public static String getAddressList(Activity activity) {
		JSONArray list = new JSONArray();
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(Email.CONTENT_URI,
					new String[] { Email.DISPLAY_NAME, Email.DATA }, null, null, Email.DISPLAY_NAME);
			while (c != null && c.moveToNext()) {
				JSONObject entry = new JSONObject();
				entry.put("name", c.getString(0));
				entry.put("mail", c.getString(1));
				list.put(entry);
			}
		} catch (SecurityException e) {
			Log.d("LinnoUtil", "no access to contacts");
		} catch (JSONException e) {
			Log.d("LinnoUtil", "address list: " + e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list.toString().replace("\\", "\\\\").replace("'", "\\'");
	}
}

package com.cf.linno.android;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;

/**
 * Linnoのページとやりとりするための変換
 */
public class LinnoUtil {
	public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return out.toByteArray();
	}

	public static String encodeBase64(byte[] bytes) {
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * @return 端末のアドレス帳のメールアドレス。JSON配列 [{"name":..,"mail":..}]。読めないときは空の配列
	 */
	public static String getAddressList(Activity activity) {
		JSONArray list = new JSONArray();
		Cursor c = null;
		try {
			c = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.ADDRESS }, null, null, null);
			while (c != null && c.moveToNext()) {
				list.put(new JSONObject().put("name", c.getString(0)).put("mail", c.getString(1)));
			}
		} catch (SecurityException e) {
			// アドレス帳を読む権限がない
		} catch (JSONException e) {
			// 追加できなかった分は除く
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list.toString();
	}
}

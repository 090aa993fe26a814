/*
 * Sends form-encoded POST requests to the app server and returns the reply as text. toParams
 * builds the body from a map, encoding each key and value as UTF-8 and joining the pairs with &.
 * post appends the path to serverUrl, writes the body, and reads the reply only when the status is
 * 200. Any I/O failure or other status gives null, and the connection is disconnected in every
 * case.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * アプリのサーバへのHTTP通信
 */
public class HttpUtil {
	/** アプリのサーバのアドレス(設定値。システムプロパティ dita.api.url) */
	public static String serverUrl = System.getProperty("dita.api.url", "https://api.dita.example");

	/**
	 * パラメータをフォーム形式(UTF-8)にする
	 */
	public static String toParams(Map params) {
		StringBuilder builder = new StringBuilder();
		try {
			for (Iterator i = params.entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				if (builder.length() > 0) {
					// The separator goes before every pair but the first, so entries a=1 and b="x
					// y" become a=1&b=x+y.
					builder.append('&');
				}
				builder.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// Java requires every platform to support UTF-8, so this branch is not expected to
			// run.
			throw new IllegalStateException(e);
		}
		return builder.toString();
	}

	/**
	 * サーバのpathへフォームをPOSTする
	 * @return 応答の本文。通信できないときや200以外のときはnull
	 */
	public static String post(Context context, String path, String params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			// Ten seconds to connect and thirty to read; a timeout raises an IOException and the
			// call returns null.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body bytes are decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.d(HttpUtil.class.getName(), "post " + path + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

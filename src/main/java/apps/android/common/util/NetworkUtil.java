/*
 * Reports whether an active network is connected, and whether two URLs share scheme, host and
 * port.
 */
package apps.android.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * ネットワーク状態の確認
 */
public class NetworkUtil {

	/**
	 * @return true:ネットワークに接続されている
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @return true:urlがbaseと同じオリジン(スキーム・ホスト・ポート)
	 */
	public static boolean isSameOrigin(String url, String base) {
		if (url == null || base == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri own = Uri.parse(base);
		return page.getHost() != null && page.getHost().equalsIgnoreCase(own.getHost())
				&& String.valueOf(page.getScheme()).equalsIgnoreCase(own.getScheme()) && page.getPort() == own.getPort();
	}
}

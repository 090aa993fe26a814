/*
 * Reports whether the device currently has a network that is connected.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * ネットワーク状態の共通処理です。
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * ネットワークに接続しているかどうかを返却します。
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline, so the method
        // returns false instead of failing.
        NetworkInfo info = (cm == null) ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

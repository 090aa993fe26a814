/*
 * Builds the headers for the configuration request: app id and secret always, plus the advertising
 * id and app version name when each is non-empty.
 */
package jp.co.weltalin.android.tracker.settings;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

import jp.co.weltalin.android.a.util.DeviceIds;
import jp.melvoza.amebasp.common.android.util.ApplicationInfoUtil;

public class HeaderFactory {

    public static HashMap<String, String> buildHeaders(Context context, String appId, String appSecret) {
        HashMap<String, String> headers = new HashMap<>();

        headers.put("X-TRACKER-APPID", appId);
        headers.put("X-TRACKER-APPSECRET", appSecret);

        String idfa = DeviceIds.getAdvertisingId(context);
        // Empty or null values are left out rather than sent as empty headers.
        if (!TextUtils.isEmpty(idfa)) {
            headers.put("X-TRACKER-IDFA", idfa);
        }

        String appver = ApplicationInfoUtil.getVersionName(context);
        if (!TextUtils.isEmpty(appver)) {
            headers.put("X-TRACKER-APPVERSION", appver);
        }

        return headers;
    }

}

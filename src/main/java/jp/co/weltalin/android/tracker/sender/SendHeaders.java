/*
 * Builds the headers for the gzipped event post: content encoding, app id and secret always, and
 * the referrer when non-empty.
 */
package jp.co.weltalin.android.tracker.sender;

import android.text.TextUtils;

import java.util.HashMap;

public class SendHeaders {

    public static HashMap<String, String> buildSendHeaders(String appId, String appSecret, String referer) {
        HashMap<String, String> headers = new HashMap<>();

        // Matches the body that EventLogSender compresses with GzipCompressor before posting.
        headers.put("Content-Encoding", "gzip");
        headers.put("X-TRACKER-APPID", appId);
        headers.put("X-TRACKER-APPSECRET", appSecret);

        if (!TextUtils.isEmpty(referer)) {
            headers.put("X-TRACKER-REFERER", referer);
        }

        return headers;
    }

}

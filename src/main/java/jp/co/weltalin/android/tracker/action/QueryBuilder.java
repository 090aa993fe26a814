/*
 * Builds the tracking URL from a given prefix. The device advertising ID is encrypted with the app
 * secret, Base64-encoded without line wraps, URL-encoded and appended. Optional referrer
 * parameters, signed with the same secret, follow.
 */
package jp.co.weltalin.android.tracker.action;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import jp.co.weltalin.android.a.util.Crypto;
import jp.co.weltalin.android.a.util.DeviceIds;
import jp.co.weltalin.android.a.util.Signer;
import jp.co.weltalin.android.a.util.UrlEncoder;

public class QueryBuilder {

    public static String buildTrackingUrl(Context context, String winnerUrl, String appSecret, String referer) {
        byte[] bytes = DeviceIds.getAdvertisingId(context).getBytes();
        bytes = Crypto.encrypt(bytes, appSecret);
        String idfaEncrypted = Base64.encodeToString(bytes, Base64.NO_WRAP);

        // winnerUrl is joined to the encoded ID with no separator, so the prefix must already end
        // where the ID value begins. A null or empty referer adds nothing after it.
        StringBuilder url = new StringBuilder().append(winnerUrl)
                .append(UrlEncoder.urlEncode(idfaEncrypted))
                .append(!TextUtils.isEmpty(referer) ? buildReferrerParams(referer, appSecret) : "");

        return url.toString();
    }

    private static String buildReferrerParams(String referer, String appSecret) {
        StringBuilder sb = new StringBuilder();

        String refererEncoded = UrlEncoder.urlEncode(referer);
        // "&d=" and "&ds=" are added only when both the encoded referer and its digest are
        // non-empty, so a referer is never sent without its signature. The digest is taken over
        // the raw referer, not the URL-encoded one.
        if (!TextUtils.isEmpty(refererEncoded)) {
            String refererDigest = Signer.sha1Hex(referer, appSecret);
            if (!TextUtils.isEmpty(refererDigest)) {
                sb.append("&d=")
                        .append(refererEncoded)
                        .append("&ds=")
                        .append(refererDigest);
            }
        }

        return sb.toString();
    }
}

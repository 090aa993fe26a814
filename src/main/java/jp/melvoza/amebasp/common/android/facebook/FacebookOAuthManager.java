package jp.melvoza.amebasp.common.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;

import net.arnx.jsonic.JSON;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;

public class FacebookOAuthManager extends MelvozaOAuthManagerAndroidImpl {

    private static final String CONSUMER_KEY = "YOUR_FACEBOOK_APP_ID";
    private static final String CONSUMER_SECRET = "YOUR_FACEBOOK_APP_SECRET";
    private static final String TAG = FacebookOAuthManager.class.getSimpleName();
    private static final String EXTENDED_PERMISSIONS = "publish_stream";

    /**
     * Hands the app id, secret and requested scope to the superclass before any token call uses
     * them.
     */
    public FacebookOAuthManager(Activity activity){
        super(activity);
        setOAuthClientInfo(CONSUMER_KEY, CONSUMER_SECRET, EXTENDED_PERMISSIONS);
    }

    @Override
    public void setOAuthTokenByCode(String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("client_id", getClientId());
        map.put("client_secret", getClientSecret());
        map.put("code", code);
        // Must match the redirect_uri sent in buildAuthorizeUri, since the OAuth token endpoint
        // requires the two to agree.
        map.put("redirect_uri", "fbconnect://success");
        sendOAuthTokenGetRequest(map);

    }

    /**
     * Builds the mobile dialog URL; display=touch selects the touch layout and scope asks for the
     * publish_stream permission.
     */
    public Uri buildAuthorizeUri() {
        return Uri.parse("https://m.facebook.com/dialog/oauth").buildUpon()
                .appendQueryParameter("client_id", CONSUMER_KEY)
                .appendQueryParameter("redirect_uri", "fbconnect://success")
                .appendQueryParameter("display", "touch")
                .appendQueryParameter("scope", EXTENDED_PERMISSIONS)
                .build();
    }

    @Override
    protected void sendOAuthTokenGetRequest(Map<String, String> parameterMap) {

        PostMethod post = new PostMethod("https://graph.facebook.com/oauth/access_token");

        try {
            SpLog.d(TAG, "OAuthTokenURL >> " + post.getURI());
            HttpClient client = createHttpClient();
            post.addParameters(convertParameterMapToNameValuePairArray(parameterMap));
            client.executeMethod(post);

            int statusCode = post.getStatusCode();
            // A 401 is reported as UnauthorizedException and any other status as
            // BadResponseCodeException, before the body is parsed.
            if (statusCode != 200) {
                if (statusCode == 401) {
                    throw new UnauthorizedException("unauthorized");
                } else {
                    throw new BadResponseCodeException(statusCode);
                }
            }

            // Response is form-encoded: access_token=...&expires=...
            String response = post.getResponseBodyAsString();
            String access_token = null;
            String expires_in = null;
            // Fields are read by position, token first and expiry second, with anything after the
            // second ignored. Example: access_token=abc&expires=3600 yields token abc and an
            // expiry of 3600 * 1000 ms plus the current time. A body without & gives one
            // attribute, and only a body made of & characters alone splits into none.
            String[] attributes = response.split("&");
            if(attributes.length >= 2 ) {
                String tokenAttribute = attributes[0];
                // If the attribute has no '=', indexOf returns -1 and the whole attribute becomes
                // the token.
                access_token = tokenAttribute.substring(tokenAttribute.indexOf("=") + 1, tokenAttribute.length());
                String expiresAttribute = attributes[1];
                expires_in = expiresAttribute.substring(expiresAttribute.indexOf("=") + 1, expiresAttribute.length());
                // Non-numeric expiry text makes parseLong throw NumberFormatException, which the
                // IOException handler below does not catch.
                long expire = Long.parseLong(expires_in) * 1000L + System.currentTimeMillis();
                SpLog.d(TAG, "expires_in:" + expire);
                setOAuthToken(new MelvozaOAuthToken(access_token, null, expire));
            }else if(attributes.length == 1){
                String tokenAttribute = attributes[0];
                access_token = tokenAttribute.substring(tokenAttribute.indexOf("=") + 1, tokenAttribute.length());
                // No expiry given; -1 means the token must be verified online
                setOAuthToken(new MelvozaOAuthToken(access_token, null, -1));
            }else{
                return;
            }

        } catch (IOException e) {
            // Failures leave the stored token unchanged and reach the caller
            throw new ServerCallException("server call failure: url=https://graph.facebook.com/oauth/access_token", e);
        } finally {
            post.releaseConnection();
        }
    }

    /**
     * Replaces the stored token with its JSON form in a private file; MODE_PRIVATE without append
     * overwrites the previous content, and a write failure is only logged, so the caller is not
     * told.
     */
    @Override
    protected void setOAuthToken(MelvozaOAuthToken token) {
        String data = JSON.encode(token);

        FileOutputStream fout = null;
        try {
            fout = getOAuthTokenFileAccessContext().openFileOutput(getOAuthTokenFileName(), Context.MODE_PRIVATE);
            IOUtils.write(data, fout, "UTF-8");
        } catch (IOException e) {
            SpLog.d(TAG, "トークン情報の書き込みに失敗しました", e);
        } finally {
            IOUtils.closeQuietly(fout);
        }
    }

    /**
     * Truncates each named file to zero length by opening it for private, non-append output and
     * closing it unwritten; a failure on one file is logged and the loop moves on. Cookies for
     * facebook.com are removed afterwards even if some files failed.
     */
    @Override
    protected void invalidateFileAndCookie(List<String> files) {
        Context context = getOAuthTokenFileAccessContext();
        for (String name : files) {
            FileOutputStream fout = null;
            try {
                fout = context.openFileOutput(name, Context.MODE_PRIVATE);
                fout.flush();
            } catch (IOException e) {
                SpLog.d(TAG, "ファイルの無効化に失敗しました", e);
            } finally {
                IOUtils.closeQuietly(fout);
            }
        }
        CookieUtil.removeCookie(activity, "http://facebook.com");
    }

    /**
     * Returns false when no token can be read or its expiry in epoch milliseconds is before now;
     * -1 means no expiry was received, so the answer comes from a live /me request. Example:
     * expire 1000 with the clock at 2000 gives false, and an expire equal to the clock still
     * counts as valid.
     */
    @Override
    public boolean isAvailableOAuthToken(){
        MelvozaOAuthToken token = getOAuthToken();
        if (token == null) {
            SpLog.d(TAG, "トークン情報が取得できませんでした。");
            return false;
        }
        if(token.getExpire() == -1){
            SpLog.d(TAG, "実際にFacebookにアクセスしてトークンが正しいかチェックします。");
            return checkProfile();
        }else if (token.getExpire() < System.currentTimeMillis()) {
            SpLog.d(TAG, "トークンの有効期限が切れています。");
            return false;
        }

        return true;
    }

    /**
     * Asks for only the id field of /me with the token in an OAuth Authorization header; a 200
     * means valid, and any other status or any exception, including a network failure, gives
     * false.
     */
    private boolean checkProfile() {
        GetMethod get = new GetMethod("https://graph.facebook.com/me");
        get.getParams().setContentCharset("UTF-8");
        try {
            HttpClient client = createHttpClient();
            Map<String, String> parameterMap = new HashMap<String, String>();
            parameterMap.put("fields", "id");

            get.setQueryString(convertParameterMapToNameValuePairArray(parameterMap));

            MelvozaOAuthToken token = getOAuthToken();
            if (token != null) {
                get.addRequestHeader("Authorization", "OAuth " + token.getAccessToken());
            }
            client.executeMethod(get);

            int responseCode = get.getStatusCode();
            if (responseCode != 200) {
                SpLog.d(TAG, "応答ステータス" + responseCode);
                SpLog.d(TAG, "応答内容" + get.getResponseBodyAsString());
                return false;
            }
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            get.releaseConnection();
        }
    }
}

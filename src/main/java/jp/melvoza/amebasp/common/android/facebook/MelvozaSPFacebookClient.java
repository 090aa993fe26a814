/*
 * Gives screens a small Facebook API. Token exchange, reading, removal and validity checks each
 * build a new FacebookOAuthManager for the held Activity, so token state lives in that manager's
 * storage and not in this object. wallPost sends a message to the user's feed on its own HTTP
 * client and maps the response status to exceptions.
 */
package jp.melvoza.amebasp.common.android.facebook;

import android.app.Activity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.ServerCallException;
import jp.melvoza.amebasp.common.exception.UnauthorizedException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthToken;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;

public class MelvozaSPFacebookClient {

    private final String TAG = MelvozaSPFacebookClient.class.getSimpleName();

    protected Activity activity = null;
    public MelvozaSPFacebookClient(Activity activity){
        this.activity = activity;
    }

    /**
     * setOAuthTokenByCode returns nothing, so the token is read back through getOAuthToken on the
     * same manager and copied with its expiry into a FacebookAccount.
     */
    public FacebookAccount getAccessTokenByOAuth(String code) {

        FacebookOAuthManager manager = new FacebookOAuthManager(activity);
        manager.setOAuthTokenByCode(code);
        MelvozaOAuthToken oauthToken = manager.getOAuthToken();
        return new FacebookAccount(oauthToken.getAccessToken(), oauthToken.getExpire());
    }

    /**
     * Returns null when no token is stored; expiry is not checked here, which
     * isAvailableOAuthToken does.
     */
    public FacebookAccount getSavedFacebookAccount(){
        FacebookOAuthManager manager = new FacebookOAuthManager(activity);
        MelvozaOAuthToken oAuthToken = manager.getOAuthToken();
        if(oAuthToken == null){
            return null;
        }else{
            return new FacebookAccount(oAuthToken.getAccessToken(), oAuthToken.getExpire());
        }
    }

    /**
     * Sends a post to Facebook wall.
     *
     * @param message New post for Facebook wall.
     */
    public void wallPost(String message, FacebookAccount account) {
        // A null account returns without any request or error.
        if(account == null){
            return;
        }
        String accessToken = account.getAccessToken();

        PostMethod post = new PostMethod("https://graph.facebook.com/me/feed");
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("message", message);

        try {
            HttpClient client = createHttpClient();
            // Null parameter values are dropped, so a null message sends an empty form body; UTF-8
            // is set before execution so non-ASCII text is encoded with it.
            post.setRequestBody(convertParameterMapToNameValuePairArray(parameterMap));
            post.getParams().setContentCharset("UTF-8");
            // Without a token the request is still sent, just with no Authorization header.
            if (accessToken != null) {
                post.addRequestHeader("Authorization", "OAuth " + accessToken);
            }
            client.executeMethod(post);

            int statusCode = post.getStatusCode();
            // Only 200 counts as success; 401 becomes UnauthorizedException and every other status
            // BadResponseCodeException, while I/O errors are wrapped in ServerCallException.
            if (statusCode == 200) {
                return;
            } else if (statusCode == 401) {
                throw new UnauthorizedException("unauthorized");
            } else {
                throw new BadResponseCodeException(statusCode);
            }
        } catch (IOException e) {
            throw new ServerCallException("server call failure: url=https://graph.facebook.com/me/feed", e);
        } finally {
            post.releaseConnection();
        }
    }


    public void removeSavedFacebookAccount(){
        FacebookOAuthManager manager = new FacebookOAuthManager(activity);
        manager.deleteOAuthToken();
    }

    public boolean isAvailableOAuthToken(){
        FacebookOAuthManager manager = new FacebookOAuthManager(activity);
        return manager.isAvailableOAuthToken();
    }



    /**
     * Each call creates its own SimpleHttpConnectionManager, so clients share no connections.
     * Timeouts come from MelvozaOAuthConst.
     */
    private HttpClient createHttpClient() {
        HttpConnectionManagerParams params = new HttpConnectionManagerParams();
        params.setConnectionTimeout(MelvozaOAuthConst.CONNECTION_TIMEOUT);
        params.setSoTimeout(MelvozaOAuthConst.SOCKET_TIMEOUT);

        // A SimpleHttpConnectionManager holds a single connection, which releaseConnection in each
        // caller's finally block gives back.
        HttpConnectionManager connectionManager = new SimpleHttpConnectionManager();
        connectionManager.setParams(params);

        HttpClient client = new HttpClient(connectionManager);
        // Sets UTF-8 for request-line and header encoding, separate from the body charset set per
        // request.
        client.getParams().setHttpElementCharset("UTF-8");
        return client;
    }


    private String convertParameterMapToString(Map<String, String> parameterMap) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> i = parameterMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, String> entry = i.next();
            if (entry.getValue() != null) {
                if (sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return sb.toString();
    }


    /**
     * Keeps only entries with non-null values, in the map's iteration order, which a HashMap does
     * not fix. Example: {message=hi, to=null} gives one pair, message=hi, and an empty or all-null
     * map gives an empty array.
     */
    private NameValuePair[] convertParameterMapToNameValuePairArray(Map<String, String> parameterMap) {
        List<NameValuePair> parameterList = new ArrayList<NameValuePair>(parameterMap.size());
        for (Iterator<Map.Entry<String, String>> i = parameterMap.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, String> entry = i.next();
            if (entry.getValue() != null) {
                parameterList.add(new NameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return parameterList.toArray(new NameValuePair[0]);
    }

}

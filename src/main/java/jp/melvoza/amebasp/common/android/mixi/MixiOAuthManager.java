/*
 * Runs the mixi OAuth authorization-code flow on top of the Android OAuth manager base. The
 * constructor installs the mixi client info and scope. buildAuthorizeUri gives the browser URL
 * that asks for a code. setOAuthTokenByCode trades that code for tokens by POSTing form parameters
 * to the token endpoint, then turns the JSON reply into a token with an absolute expiry and hands
 * it to setOAuthToken. invalidateFileAndCookie empties the named token files and clears the
 * mixi.jp cookie.
 */
package jp.melvoza.amebasp.common.android.mixi;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.io.OutputStream;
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
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;

public class MixiOAuthManager extends MelvozaOAuthManagerAndroidImpl {

	private static final String TAG = MixiOAuthManager.class.getSimpleName();

	private static final String CONSUMER_KEY = "YOUR_MIXI_CONSUMER_KEY";

	private static final String CONSUMER_SECRET = "YOUR_MIXI_CONSUMER_SECRET";

	private static final String SCOPE = "r_profile";

	private static final String AUTHORIZE_URL = "https://mixi.jp/connect_authorize.pl";

	private static final String API_ENDPOINT = "https://secure.mixi-platform.com/2/token";

	public MixiOAuthManager(Activity activity) {
		super(activity);
		// Must run here because setOAuthTokenByCode reads these values back through getClientId
		// and getClientSecret.
		setOAuthClientInfo(CONSUMER_KEY, CONSUMER_SECRET, SCOPE);
	}

	/**
	 * Puts the consumer key, response_type=code and the scope into the query; the code returned
	 * after the user approves is the input setOAuthTokenByCode expects.
	 */
	public Uri buildAuthorizeUri() {
		return Uri.parse(AUTHORIZE_URL).buildUpon()
				.appendQueryParameter("client_id", CONSUMER_KEY)
				.appendQueryParameter("response_type", "code")
				.appendQueryParameter("scope", SCOPE).build();
	}

	@Override
	public void setOAuthTokenByCode(String code) {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("grant_type", "authorization_code");
		paramMap.put("client_id", getClientId());
		paramMap.put("client_secret", getClientSecret());
		paramMap.put("code", code);
		// The redirect URI is a fixed value here, while buildAuthorizeUri sends none.
		paramMap.put("redirect_uri", "https://mixi.jp/connect_authorize_success.html");

		sendOAuthTokenGetRequest(paramMap);
	}

	@Override
	protected void sendOAuthTokenGetRequest(Map<String, String> paramMap) {
		PostMethod method = new PostMethod(API_ENDPOINT);

		try {
			HttpClient client = createHttpClient();
			method.addParameters(convertParameterMapToNameValuePairArray(paramMap));
			client.executeMethod(method);

			int responseCode = method.getStatusCode();
			// Any status other than 200 fails: 401 becomes UnauthorizedException, and every other
			// code becomes BadResponseCodeException carrying that code.
			if (responseCode != HttpStatus.SC_OK) {
				if (responseCode == HttpStatus.SC_UNAUTHORIZED) {
					throw new UnauthorizedException("unauthorized");
				} else {
					throw new BadResponseCodeException(responseCode);
				}
			}

			String responseStr = method.getResponseBodyAsString();
			// The body must be a JSON object; access_token, refresh_token and expires_in are then
			// read from it by key.
			Map<String, Object> responseMap = (Map<String, Object>) JSON.decode(responseStr);
			String accessToken = ClassUtil.adjustObjectType(responseMap.get("access_token"), String.class);
			String refreshToken = ClassUtil.adjustObjectType(responseMap.get("refresh_token"), String.class);
			// Stored as an absolute value: expires_in, in seconds, turned into milliseconds and added
			// to the current epoch milliseconds. For example, 3600 at time T gives T + 3600000.
			long expireDate = ClassUtil.adjustObjectType(responseMap.get("expires_in"), Long.class).longValue() * 1000L
					+ System.currentTimeMillis();

			setOAuthToken(new MelvozaOAuthToken(accessToken, refreshToken, expireDate));

		} catch (IOException e) {
			// I/O failures from the call or the body read are wrapped with the endpoint URL, and
			// the finally block still runs.
			throw new ServerCallException("server call failure: url=" + API_ENDPOINT, e);
		} finally {
			// Runs on every path, including the status exceptions thrown above, so the connection
			// is released even when the request fails.
			method.releaseConnection();
		}
	}

	@Override
	protected void invalidateFileAndCookie(List<String> fileNameList) {
		Context context = getOAuthTokenFileAccessContext();
		for (String fileName : fileNameList) {
			OutputStream os = null;
			try {
				// MODE_PRIVATE is without append, so opening the file truncates it. Each
				// listed file is emptied rather than deleted.
				os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				os.flush();
			} catch (IOException e) {
				// A failure on one file is only logged, so the loop goes on to the remaining files
				// and the cookie is still removed.
				SpLog.d(TAG, "ファイルの無効化に失敗しました", e);
			} finally {
				IOUtils.closeQuietly(os);
			}
		}
		CookieUtil.removeCookie(activity, "http://mixi.jp");
	}
}

/*
 * A WebView subclass that sets itself up with an OAuthWebClient and checks tokens during
 * construction. If tokens must be requested, it asks Linno with a TokenCallback; otherwise it
 * tells its TokenRequestHandler at once that tokens are ready. loadStartUrl then exposes a new JS
 * bridge and loads the base URL plus the start path with a signed Authorization header.
 */
package com.cf.linno.android;

import android.app.Activity;
import android.webkit.WebView;

import java.util.HashMap;

public class LinnoWebViewClient extends WebView {
	private OAuthWebClient mLiOauthWebClient;
	private Activity mCtx;
	int mTokenStatus;

	private String mStartUri;
	private Linno mLinno;
	TokenRequestListener mTokenRequestListener;

	public LinnoWebViewClient(Activity ctx, String startURL, Linno linno) {
		super(ctx);
		mLinno = linno;
		mCtx = ctx;
		mStartUri = startURL;

		mThreadBridgeHandler = new ThreadBridgeHandler(this, (byte) 0);

		mLiOauthWebClient = new OAuthWebClient(mLinno, mCtx);

		beginWebTransaction();
	}

	private void beginWebTransaction() {
		super.setVerticalScrollBarEnabled(true);
		super.setHorizontalScrollBarEnabled(false);
		super.setWebViewClient(mLiOauthWebClient);
		super.getSettings().setJavaScriptEnabled(true);

		mLiOauthWebClient.initialize();
		mTokenRequestListener = new TokenRequestHandler(this);
		mTokenStatus = validateTokens();
		// Only status -1 requests tokens, and every other status reports tokens ready straight
		// away.
		if (validateTokens() == -1) {
			mLinno.requestTokens(new TokenCallback(this));
		} else {
			mTokenRequestListener.onTokensReady(true);
		}
	}

	// 1: tokens are valid, -1: tokens have to be requested, -2: tokens cannot be requested
	private int validateTokens() {
		if (!mLinno.hasValidTokens()) {
			if (!mLinno.canRequestTokens()) {
				return -2;
			}
			return -1;
		}
		return 1;
	}

	public void loadStartUrl() {
		LinnoJsBridge nativeIF = new LinnoJsBridge(mCtx);
		super.addJavascriptInterface(nativeIF, "nativeback");
		// The start URI is appended directly, so any separator must already be in the base URL or
		// the start URI.
		String url = String.valueOf(Linno.getBaseUrl())
				+ mStartUri;
		String authorizeToken = mLinno.getAuthorizationHeader(url);

		HashMap<String, String> authorizeMap = new HashMap<String, String>();
		authorizeMap.put("Authorization", authorizeToken);
		super.loadUrl(url, authorizeMap);
	}

	ThreadBridgeHandler mThreadBridgeHandler;
}

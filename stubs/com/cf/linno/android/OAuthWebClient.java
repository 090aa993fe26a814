/*
 * Stand-in for the Linno platform SDK's web client (com.cf.linno.android.OAuthWebClient) for its
 * pages. The platform is not rebuilt: pages and the links in them open in the same WebView.
 */
package com.cf.linno.android;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class OAuthWebClient extends WebViewClient {
    public OAuthWebClient(Linno linno, Activity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}

/*
 * A WebViewClient for LinnoCommunityWebViewClient. It reports page start and finish to the
 * client's listener when one is set, and reroutes clicked community .html links through
 * locationHref with the client's language code. On a load error it shows the client's error page.
 */
package com.cf.linno.android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * コミュニティ画面のイベントレシーバ。ページ内のリンクはキャッシュを通して開く
 */
class PageRequestClient extends WebViewClient {
	private final LinnoCommunityWebViewClient mView;

	PageRequestClient(LinnoCommunityWebViewClient view) {
		mView = view;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (mView.mClientListener != null) {
			mView.mClientListener.onEvent(LinnoCommunityWebViewClient.LISTENER_START_LOAD, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (mView.mClientListener != null) {
			mView.mClientListener.onEvent(LinnoCommunityWebViewClient.LISTENER_FINALIZE_BUTTON, url);
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// コミュニティのページ(サーバーまたはキャッシュ上のリンク)はキャッシュを通して開く
		String fname = mView.getFileNameByUrl(url);
		// Only links on the static server or under the temporary storage path are rerouted, and
		// only when the file name, without its query, ends in .html. A file name such as
		// page.html?x=1 passes and is appended whole, query included.
		if ((url.startsWith(LinnoCommunityWebViewClient.mStaticUrl) || url.startsWith("file://" + LinnoCommunityWebViewClient.mTmpStoragePath))
				&& fname.split("\\?")[0].endsWith(".html")) {
			mView.locationHref(LinnoCommunityWebViewClient.mStaticUrl + "/html/" + mView.getLangCode() + "/" + fname);
			// Returning true stops the WebView from loading the original URL, while false lets it
			// load normally.
			return true;
		}
		return false;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		mView.loadErrorHtml();
	}
}

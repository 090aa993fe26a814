/*
 * Shows the registration web page in a dialog: a bold title bar with the logo sits above a
 * WebView, and the pair is sized to the display minus density-scaled margins. The first page is
 * loaded with an Authorization header. The JS bridge receives this WebView and dialog, and it is
 * exposed as "nativeback" only when the start URL has the configured server's origin.
 * RegisterWebClient blocks navigation to other origins and shows a progress dialog while each page
 * loads. When the page calls the bridge's webviewRegisterDone, finishRegister notifies the
 * DoneCallback and dismisses the dialog.
 */
package com.cf.linno.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import apps.android.common.util.NetworkUtil;

import com.privinex.decopic.R;

import java.util.HashMap;

public class LinnoDialog extends Dialog {

	/**
	 * Only stores its arguments, because the views are built in onCreate. The bridge must not be
	 * null, since onCreate calls it unconditionally, and the cancel listener does nothing.
	 */
	public LinnoDialog(Context context, String url, String authorization,
			LinnoJsBridge pJavaScriptInterface, DoneCallback doneCallback) {
		super(context);
		mURL = url;
		mAuthorizetoken = authorization;
		mJavaScriptInterface = pJavaScriptInterface;
		doneListener = doneCallback;
		setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
	}

	private String mURL;
	private String mAuthorizetoken;
	private boolean isRegistered;

	// Webview関連
	WebView mWebView;
	ProgressDialog mProgressDialog;
	private LinnoJsBridge mJavaScriptInterface;

	private TextView mTitle;
	private LinearLayout mContent;
	DoneCallback doneListener;

	static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Margins in dp as {width, height}, subtracted from the display size once they are converted
	 * to pixels in onCreate.
	 */
	static final float[] portraitMargins = { 40, 60 };
	static final float[] landscapeMargins = { 20, 60 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressDialog = new ProgressDialog(getContext());
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgressDialog.setMessage(getContext().getString(
				R.string.registerMessage));

		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		// Must run before addContentView below, because window features cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Drawable logo = getContext().getResources().getDrawable(
				R.drawable.linno_icon);

		mTitle = new TextView(getContext());
		mTitle.setText(R.string.registerTitle);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setTextSize(18);
		mTitle.setGravity(Gravity.CENTER_VERTICAL);
		mTitle.setTypeface(Typeface.DEFAULT_BOLD);
		mTitle.setBackgroundColor(Color.rgb(99, 84, 79));
		mTitle.setPadding(6, 4, 4, 4);// padding:6, 4, 4, 4
		mTitle.setCompoundDrawablePadding(6);
		mTitle.setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);
		mContent.addView(mTitle);

		// Create webview
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new RegisterWebClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The bridge gets the WebView and this dialog before any page loads, so later JS calls can
		// push results back and end registration.
		mJavaScriptInterface.setWebView(mWebView);
		mJavaScriptInterface.setDialog(this);
		// ブリッジは設定されたLinnoサーバーのページにだけ渡す
		if (isServerPage(mURL)) {
			mWebView.addJavascriptInterface(mJavaScriptInterface, "nativeback");
		}

		HashMap<String, String> authorizeMap = new HashMap<String, String>();
		authorizeMap.put("Authorization", mAuthorizetoken);
		mWebView.loadUrl(mURL, authorizeMap);
		mWebView.setLayoutParams(matchParams);
		mContent.addView(mWebView);

		WindowManager wm = getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;

		float[] margins;

		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			margins = landscapeMargins;
		} else {
			margins = portraitMargins;
		}

		// Adding 0.5 rounds to the nearest pixel. For example, at density 2.0 in portrait, x = 80
		// and y = 120, so a 1080x1920 display gives a 1000x1800 content area.
		int x = (int) (margins[0] * scale + 0.5f);
		int y = (int) (margins[1] * scale + 0.5f);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				display.getWidth() - x, display.getHeight() - y);

		addContentView(mContent, layoutParams);
	}

	/**
	 * Webviewのウィンドウの後始末
	 */
	public final void finishRegister() {
		// The callback runs before dismiss, so its listener sees the dialog still open, and
		// doneListener must be non-null.
		doneListener.onDone();
		dismiss();
	}

	public void setIsRegister(boolean isRegister) {
		isRegistered = isRegister;
	}

	/**
	 * 設定されたLinnoサーバーと同じオリジン(スキーム・ホスト・ポート)のページかどうか
	 */
	static boolean isServerPage(String url) {
		return NetworkUtil.isSameOrigin(url, Linno.getServerUrl());
	}

	/**
	 * 登録画面のクライアント。読み込み中は進捗を表示する。登録の完了はJSブリッジ(webviewRegisterDone)から届く。
	 * ブリッジのあるこの画面では、設定されたLinnoサーバー以外のページは開かない
	 */
	private class RegisterWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true cancels the navigation, so a link to another origin does nothing,
			// while same-origin URLs load normally in this WebView.
			return !isServerPage(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The progress dialog opens on every page start and closes on either finish or error,
			// so a failed load does not leave it on screen.
			mProgressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mProgressDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mProgressDialog.dismiss();
		}
	}

}

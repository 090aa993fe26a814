package com.cf.twitter.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.decopic.R;

public class TwitterDialog extends Dialog {

	/**
	 * Margins in dp: index 0 is taken off the display width and index 1 off the height, so
	 * landscape leaves the narrower side margin.
	 */
	static final float[] LANDSCAPE_MARGINS_DP = { 20f, 60f };
	static final float[] PORTRAIT_MARGINS_DP = { 40f, 60f };
	/**
	 * One shared instance that fills the parent in both directions, applied only to the WebView
	 * below the title.
	 */
	static final FrameLayout.LayoutParams FILL_PARAMS = new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private String url;
	/** サインイン画面に与えるイベントリスナー */
	DialogListener listener;
	private LinearLayout container;
	TextView titleView;
	WebView webView;
	ProgressDialog progressDialog;
	Handler handler;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            サインイン画面を開くActivity
	 * @param url
	 *            サインイン画面に表示するurl
	 * @param listener
	 *            サインイン画面に与えるイベントリスナー
	 */
	public TwitterDialog(Context context, String url, DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// ProgressDialogの設定
		progressDialog = new ProgressDialog(getContext());
		// The no-title feature has to be requested before the progress dialog is first shown in
		// onPageStarted.
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(getContext().getString(R.string.connectMessage));

		// ViewのContainerの生成
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);

		// タイトルのViewの生成
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Drawable icon = getContext().getResources().getDrawable(R.drawable.twitter_icon);

		titleView = new TextView(getContext());
		titleView.setText("Twitter");
		titleView.setTextColor(Color.WHITE);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setBackgroundColor(Color.rgb(209, 248, 253));
		titleView.setPadding(6, 4, 4, 4);
		titleView.setCompoundDrawablePadding(6);

		titleView
				.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

		container.addView(titleView);

		// サインインのviewをセットする
		webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		// Set before loadUrl so the first load and its redirects already pass through the auth
		// client and its progress handling.
		webView.setWebViewClient(new AuthWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		Log.d("frame", this.url);
		webView.loadUrl(this.url);
		webView.setLayoutParams(FILL_PARAMS);
		container.addView(webView);

		// Containerをセットする
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Density turns dp into pixels, and adding 0.5 before the int cast rounds. With density
		// 1.5 in landscape, the width shrinks by (int)(20*1.5+0.5)=30 px and the height by
		// (int)(60*1.5+0.5)=90 px.
		final float scale = getContext().getResources().getDisplayMetrics().density;

		float[] margins;
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			margins = LANDSCAPE_MARGINS_DP;
		else
			margins = PORTRAIT_MARGINS_DP;
		addContentView(container, new LinearLayout.LayoutParams(display.getWidth()
				- (int) (margins[0] * scale + 0.5f), display.getHeight()
				- (int) (margins[1] * scale + 0.5f)));

	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * サインイン画面のクライアント。sdkcf://へのリダイレクトで結果(oauth_token、oauth_verifier)をハンドラーへ送る
	 */
	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("shouldOverrideUrlLoading", url);
			if (url.startsWith("sdkcf://")) {
				Bundle data = new Bundle();
				Uri uri = Uri.parse(url);
				// A verifier means the user allowed access. Otherwise (denied=...) the raw query
				// goes back as the message.
				if (uri.getQueryParameter("oauth_verifier") != null) {
					data.putString("result", "OK");
					data.putString("oauth_token", uri.getQueryParameter("oauth_token"));
					data.putString("oauth_verifier", uri.getQueryParameter("oauth_verifier"));
				} else {
					data.putString("result", "FAILED");
					data.putString("error_message", uri.getQuery());
				}
				// The Bundle holds result OK plus oauth_token and oauth_verifier, or result FAILED
				// plus error_message.
				Message msg = Message.obtain();
				msg.setData(data);
				handler.sendMessage(msg);
				dismiss();
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// A failed load ends the flow through the listener rather than the handler, and the
			// dialog closes.
			listener.onFailure(new Exception("failed to load url: " + failingUrl));
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs on every page start, including pages reached by redirect, and is hidden again
			// in onPageFinished.
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
		}
	}

}

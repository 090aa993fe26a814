package com.cf.mixi.android;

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
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privinex.decopic.R;

public class MixiConnectDialog extends Dialog {

	/**
	 * Only stores the URL and listener. The Handler is supplied separately through setHandler, and
	 * the page loads in onCreate.
	 */
	public MixiConnectDialog(Context context, String url, MixiAuthListener listener) {
		super(context);
		mURL = url;
		this.listener = listener;
	}

	private String mURL;

	// Webview関連
	private WebView webView;
	ProgressDialog progressDialog;
	MixiAuthListener listener;
	
	private TextView titleView;
	private LinearLayout container;

	
	/**
	 * Receives one Message per sign-in, whose data Bundle holds "result" ("OK" or "FAILED") plus
	 * either "code" or "error".
	 */
	Handler handler;
	
	 static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
		     ViewGroup.LayoutParams.MATCH_PARENT,
		     ViewGroup.LayoutParams.MATCH_PARENT);
		 /**
		  * Margins in dp as {width, height}, converted to pixels in onCreate before being
		  * subtracted from the display size.
		  */
		 static final float[] portraitMargins = {40, 60};
		 static final float[] landscapeMargins = {20, 60};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getContext().
                getString(R.string.connectMessage));
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // Must come before addContentView, because window features cannot be requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable logo = getContext().getResources().getDrawable(R.drawable.logo);
        titleView = new TextView(getContext());
        titleView.setText("MixiConnect");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(Color.rgb(252,171,57));
        titleView.setPadding(6, 4, 4, 4);//padding:6, 4, 4, 4
        titleView.setCompoundDrawablePadding(6);
        titleView.setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);
        container.addView(titleView);
        
        // Create webview
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new MixiWebClient());
        webView.getSettings().setJavaScriptEnabled(true);
        Log.d("frame", mURL);
		webView.loadUrl(mURL);
		webView.setLayoutParams(matchParams);
        container.addView(webView);

        WindowManager wm = getWindow().getWindowManager();
        Display display = wm.getDefaultDisplay();
        float scale = getContext().getResources().getDisplayMetrics().density;
     
        float[] margins;

        if (getContext().getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE) {
          margins = landscapeMargins;
        } else {
          margins = portraitMargins;
        }
        
        // Adding 0.5 rounds to the nearest pixel. For example, at density 1.5 in landscape, x = 30
        // and y = 90.
        int x = (int) (margins[0] * scale + 0.5f);
        int y = (int) (margins[1] * scale + 0.5f);

        LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(display.getWidth() - x, display.getHeight() - y);
        addContentView(container, layoutParams);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * サインイン画面のクライアント。sdkcf://へのリダイレクトで結果(code、またはerror)をハンドラーへ送る
	 */
	private class MixiWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("shouldOverrideUrlLoading", url);
			if (url.startsWith("sdkcf://")) {
				Bundle data = new Bundle();
				Uri uri = Uri.parse(url);
				if (uri.getQueryParameter("code") != null) {
					data.putString("result", "OK");
					data.putString("code", uri.getQueryParameter("code"));
				} else {
					data.putString("result", "FAILED");
					data.putString("error", uri.getQueryParameter("error"));
				}
				// Only the data Bundle is set, so the handler must read the result from it rather
				// than from what or arg fields.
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
			// A load failure reaches the listener only, not the handler, and it closes the dialog.
			listener.onFailure(new Exception("failed to load url: " + failingUrl));
			dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown on every page start and closed when the page finishes.
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			progressDialog.dismiss();
		}
	}

}

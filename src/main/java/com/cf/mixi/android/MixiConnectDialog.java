package com.cf.mixi.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MixiConnectDialog extends Dialog {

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

	
	Handler handler;
	
	 static final FrameLayout.LayoutParams matchParams = new FrameLayout.LayoutParams(
		     ViewGroup.LayoutParams.MATCH_PARENT,
		     ViewGroup.LayoutParams.MATCH_PARENT);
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
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable logo = getContext().getResources().getDrawable(R.drawable.logo);
        titleView = new TextView(getContext());
        titleView.setText("MixiConnect");
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(Color.rgb(252,171,57));
        titleView.setPadding(6, 4, 4, 4);//padding:6, 4, 4, 4
        titleView.setCompoundDrawablePadding(6);//padding:六　
        titleView.setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);
        container.addView(titleView);
        
        // Create webview
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new MixiWebClient(this, (byte) 0));
        webView.getSettings().setJavaScriptEnabled(true);
        Log.d("frame", mURL);
		webView.loadUrl(mURL);
		webView.setLayoutParams(matchParams);
        container.addView(webView);

        WindowManager wm = getWindow().getWindowManager();
        Display d = wm.getDefaultDisplay();
        float scale = getContext().getResources().getDisplayMetrics().density;
     
        float[] margins;

        if (getContext().getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE) {
          margins = landscapeMargins;
        } else {
          margins = portraitMargins;
        }
        
        int x = (int) (margins[0] * scale + 0.5f);
        int y = (int) (margins[1] * scale + 0.5f);

        LinearLayout.LayoutParams layoutParams =
          new LinearLayout.LayoutParams(d.getWidth() - x, d.getHeight() - y);
        addContentView(container, layoutParams);
	}
	
	public void setHandler(Handler h) {
		handler = h;
	}

}

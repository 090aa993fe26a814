package com.cf.weibo.android;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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

public class WeiboDialog extends Dialog {
    private String url;
    Handler handler;
    ProgressDialog progressDialog;
    WebView webView;
    WeiboListener listener;
    
    /**
     * Margins in dp, as {width reduction, height reduction}; landscape takes less off the width
     * than portrait.
     */
    static final float[] landscapeMargins=new float[] {20, 60};
    static final float[] portraitMargins =new float[] {40, 60};
    /**
     * One shared static instance, used only to make the WebView fill the space left under the
     * title.
     */
    static final FrameLayout.LayoutParams fillParams=
            new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);

    private LinearLayout contentLayout;
    TextView titleView;
    public WeiboDialog(Context context, String url, WeiboListener listener) {
        super(context);
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the WebView starts loading, since the client's onPageStarted shows it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getContext().getString(R.string.connectMessage));
        
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // Android requires window features to be requested before any content is added, so this
        // comes before addContentView at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Drawable icon = getContext().getResources().getDrawable(R.drawable.weibo_icon);
        titleView =new TextView(getContext());
        titleView.setText("Weibo");
        titleView.setTextColor(Color.BLACK);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setBackgroundColor(Color.rgb(209, 248, 253));
        titleView.setPadding(6, 4, 4, 4);
        titleView.setCompoundDrawablePadding(6);
        titleView.setCompoundDrawablesWithIntrinsicBounds( icon, null, null, null);
        contentLayout.addView(titleView);
        webView = new WebView(getContext());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client is set before loadUrl so that the first page's start, finish and error
        // callbacks reach it.
        webView.setWebViewClient(new WeiboWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        Log.d("frame", url);
        webView.loadUrl(url);
        webView.setLayoutParams(fillParams);
        contentLayout.addView(webView);

        // Resize dialog
        Display display = getWindow().getWindowManager().getDefaultDisplay(); 
        float scale=getContext().getResources().getDisplayMetrics().density;        
        float[] margins =(getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) ?
                landscapeMargins : portraitMargins;
        // Margins are converted from dp to pixels and rounded by adding 0.5 before truncation.
        // Portrait at density 1.5 gives 40*1.5+0.5=60.5, so 60 px, and 60*1.5+0.5=90.5, so 90 px.
        // A 480x800 display then gives 420x710.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(display.getWidth() - (int)(margins[0]*scale +0.5f), display.getHeight() -  (int)(margins[1]*scale +0.5f));

        addContentView(contentLayout, params);
    }
    public void setHandler(Handler handler){
        this.handler = handler;
    }
    
    private class WeiboWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Log.d("shouldOverrideUrlLoading",url);
            if(url.startsWith("sdkcf://")){
                Bundle data = new Bundle();
                // Callback values are read from after '#', or after '?' when there is no fragment.
                int start = url.indexOf("#") >= 0 ? url.indexOf("#") : url.indexOf("?");
                // With neither '#' nor '?' present, start is -1 and substring(0) yields the whole
                // URL as the values.
                Log.d("url", start + url.substring(start + 1));
                // Success is decided by "access_token" appearing anywhere in the URL. The values
                // are split on '&' without decoding, so "#access_token=a&expires_in=3600" gives
                // ["access_token=a", "expires_in=3600"].
                if(url.indexOf("access_token") >= 0){
                    data.putString("result", "OK");
                    data.putStringArray("info", url.substring(start + 1).split("&"));
                }else{
                    // Failures always carry error_code "-1", with the raw values as the message.
                    data.putString("result", "FAILED");
                    data.putString("error_code","-1");
                    data.putString("error_message", url.substring(start+1));
                }
                // Message.obtain takes a message from the shared pool rather than allocating a new
                // one.
                Message msg = Message.obtain();
                msg.setData(data);
                // The result is delivered only here, so a null handler, meaning setHandler was
                // never called, fails at this line.
                WeiboDialog.this.handler.sendMessage(msg);
                // The result is queued before dismissing, so the receiver of the Handler gets it
                // after the dialog has closed.
                WeiboDialog.this.dismiss();
            }else {
                webView.loadUrl(url);
            }
            return true;
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Load errors reach the listener and not the Handler, so code that watches only the
            // Handler sees the dialog close with no message.
            listener.onFailure(new Exception("failed to load url: " + failingUrl));
            WeiboDialog.this.dismiss();
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Runs for every page start, redirects included, and each one is paired with a dismiss
            // in onPageFinished.
            progressDialog.show();
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            progressDialog.dismiss();
        }
    }

}

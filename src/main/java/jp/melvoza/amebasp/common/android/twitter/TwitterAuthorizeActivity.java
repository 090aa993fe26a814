/*
 * Runs Twitter OAuth PIN authorisation inside a WebView. onCreate fetches a request token on a
 * background thread, then loads its authorisation URL on the UI thread through handler. Injected
 * JavaScript reads digits from the page and hands them to the WebViewTrace bridge, exposed to the
 * page as "trace". onJSPIN checks the PIN and calls authorize, which exchanges the request token
 * and PIN for an access token, saves it and sets RESULT_AUTHORIZE. requestToken is shared between
 * the fetching thread and authorize.
 */
package jp.melvoza.amebasp.common.android.twitter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import jp.melvoza.amebasp.common.android.util.SpLog;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.RequestToken;

public class TwitterAuthorizeActivity extends Activity
{
	/**
	 * Twitter認証画面要求コード
	 */
	public static final int AUTHORIZE_REQUEST_CODE = 0xFF9C;

	/**
	 * Twitter認証画面結果コード
	 */
	public static final int RESULT_AUTHORIZE = 0xFF9B;

	static final String TAG = TwitterAuthorizeActivity.class.getSimpleName();
	/** 画面幅いっぱいにする場合、LayoutParams.FILL_PARENTを指定する */
	private final int FP = FrameLayout.LayoutParams.FILL_PARENT;
	/**　画面サイズに応じた大きさにする場合、LayoutParams.WRAP_CONTENTを指定する */
	private final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
	/**
	 * Id of the progress dialog built in onCreateDialog; TwitterAuthorizeTask shows and dismisses
	 * it.
	 */
	static final int DIALOG_AUTH = 100123;
	private static final String PINCODE_URL = "https://api.twitter.com/oauth/authorize";
	/**
	 * Written by the background thread in onCreate and read by authorize; stays null if the fetch
	 * failed.
	 */
	private RequestToken requestToken = null;

	/**
	 * WebViewへの処理をUIスレッドへpostするためのHandler.
	 */
	Handler handler = new Handler();

	private LinearLayout linearLayout = null;
	private WebView webView = null;
	private LinearLayout pincodeLayout = null;
	private EditText editpin = null;
	private Button btnpin = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		linearLayout = new LinearLayout(TwitterAuthorizeActivity.this);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FP, FP));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		setContentView(linearLayout);

		webView = new WebView(TwitterAuthorizeActivity.this);
		// Weight 1 lets the WebView take the remaining vertical space of the vertical layout.
		webView.setLayoutParams(new LinearLayout
				.LayoutParams(WC, WC, 1));
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		linearLayout.addView(webView);

		// Default result, so leaving the screen before authorize succeeds reports cancellation.
		setResult(RESULT_CANCELED);

		final Twitter twitter = new MelvozaSPTwitterClient().createTwitterFactory().getInstance();

		// リクエストトークンの取得は通信を伴うので別スレッドで行い、認証画面はUIスレッドで読み込む
		new Thread(new Runnable() {
			@Override
			public void run() {
				// URL
				String url = "";
				try
				{
					// Needs the network, which is why it runs on the new thread rather than the UI
					// thread.
					requestToken = twitter.getOAuthRequestToken();
					url = requestToken.getAuthorizationURL();
				}
				catch (TwitterException e)
				{

					SpLog.d(TAG, "error", e);

					finish();

				}
				final String authorizeUrl = url;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// WebView must be driven from the UI thread, hence the post through
						// handler, which was created with the activity on the main thread.
						webView.loadUrl(authorizeUrl);
					}
				});
			}
		}).start();

		// カスタマイズ
		WebSettings settings = webView.getSettings();
		// Needed both for the injected scripts and for the "trace" bridge registered next.
		settings.setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebViewTrace(), "trace");
		webView.setWebViewClient(new WebViewClient(){

			// WebView内のリンクをタップ時
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String strurl) {

			// 認証後の画面やキャンセル画面へ遷移した場合、PINコードを抜き出すスクリプトを実行する。

			if (strurl.indexOf("oauth_verifier") != -1

					|| strurl.indexOf("safari") != -1

					|| strurl.indexOf("session/new") != -1

					|| strurl.indexOf("cancel") != -1
			) {
		      	if ( handler!=null ){
		    	   handler.post( new Runnable(){
		    	       @Override
		    	       public void run(){
							// Runs the page's onLoadHTMLdoFilter and passes its result to onJSPIN.
							view.loadUrl("javascript:trace.onJSPIN(onLoadHTMLdoFilter());");
		    	       }
		    	   });
		      	}
			}

			// Loads the URL in this WebView itself; the handler post above runs after this load
			// starts.
			view.loadUrl(strurl);
			return false;

			}

			// WebViewでページロード終了後、ページ内のPINコードを抜き出すスクリプトを実行する。
			@Override
			public void onPageFinished(WebView view, String url) {

			// Takes the first pre element and strips every non-digit. For example, innerHTML " 123
			// 4567 " becomes "1234567", and the script calls trace.onJSPIN("PIN=1234567"). If
			// there is no pre element or no digits remain, it logs through texMessage instead.
			String jsstring =
			"function HogeHoge(){\n" +
			"var pre=document.getElementsByTagName('pre');\n" +
			"if (pre.length>0) { var pinCode = pre[0].innerHTML;\n" +
			"var pinCode = pre[0].innerHTML.replace(/\\D/g, \"\");\n" +
			"if (pinCode!=null&&pinCode!=\"\") { trace.onJSPIN(\"PIN=\" + pinCode);return;}}\n" +
			"if (trace!=null)trace.texMessage(\"PIN認証:\" +  url);\n" +
			"}\n" +
			"HogeHoge();\n";

			handler.post(new Runnable() {
				@Override
				public void run() {
					view.loadUrl("javascript:" + jsstring);
				}
			});

			}

          });

		// Cookieの同期を開始する。
		 CookieSyncManager.createInstance(this);
		 CookieSyncManager.getInstance().startSync();

	}

	final class WebViewTrace {

	    WebViewTrace() {}

	    @JavascriptInterface
	    public void onScriptError(String error,String host) {

	       error = "WebViewCustumError:" + error + host;

	        Log.e("MelvozaSP",error);
	    }

	    @JavascriptInterface
	    public void texMessage(String msg) {
	      	// Null or empty input becomes a placeholder, and % is escaped as %25 before logging.
	      	if (msg==null||msg.equals("")) msg = "[String NULL]";
	      		msg = msg.replace("%", "%25");
	        Log.i("MelvozaSPInname","WebviewCustum:" + msg);

	    }

	    /**
	     * JavaScriptのスレッドから呼ばれるので、ToastはUIスレッドで表示する
	     */
	    private void showToastOnUiThread(final String text) {
			// Toasts must be shown on the UI thread, so the call is posted through handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(webView.getContext(), text, Toast.LENGTH_LONG).show();
				}
			});
	    }

	    /**
	     * PINコード取得後の処理
	     * @param pin pinコード
	     */
	    @JavascriptInterface
	    public void onJSPIN(String pin){
	    	// Removes the prefix added by the script. For example, "PIN=1234567" gives seven
	    	// characters, which passes; "PIN=123" gives three, which is rejected with a toast.
	    	pin = pin.replace("PIN=", "");
	    	pin = pin.trim();
			if(pin==null || isInvalidPin(pin)){
				showToastOnUiThread("PINコードを取得できませんでした");
				return;
			}

	        try {
				// Runs on the bridge thread, so the token exchange happens off the UI thread; any
				// failure only produces a toast.
				authorize(pin);
			} catch (Exception e) {
				showToastOnUiThread("PINコードを取得できずエラー表示");
			}

	    	if (handler!=null) {
	    		handler.post(new Runnable() {
	    			@Override
	    			public void run() {
	    			// Clears the authorisation page whether or not authorize succeeded.
	    			webView.loadUrl("about:blank");
	    			}
	    		});
	    	}
	        return;
	    }
	}

	private boolean isInvalidPin(final String pin){
		// Null or fewer than six characters counts as invalid.
		return pin==null||pin.length()<6;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Flushes pending cookies before stopping sync; onResume restarts it.
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().stopSync();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		CookieSyncManager.getInstance().startSync();
	}




	@Override
	protected Dialog onCreateDialog(int id)
	{
		// The superclass result is kept for other ids; DIALOG_AUTH gets an indeterminate progress
		// dialog that cannot be cancelled.
		Dialog dialog = super.onCreateDialog(id);
		if (id == DIALOG_AUTH)
		{
			ProgressDialog progress =
				new ProgressDialog(this);
			dialog = progress;

			progress.setIndeterminate(true);
			progress.setMessage("認証中・・・");
			progress.setCancelable(false);
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}

	final void authorize(String pin) throws TwitterException
{
		MelvozaSPTwitterClient client = new MelvozaSPTwitterClient();
		try {
			// Depends on requestToken from onCreate; the PIN is trimmed again here.
			TwitterAccount account = client.getAccessTokenByOAuth(requestToken, pin.trim());
			client.saveTwitterAccount(this, account);
		} catch(Exception e) {

            SpLog.d(TAG, "OAuth Token Error", e);

			// Java's precise rethrow lets a caught Exception be thrown under a
			// TwitterException-only throws clause, because only TwitterException or unchecked
			// exceptions can reach here.
			throw e;
		}

		// Set only after the account was saved, so RESULT_AUTHORIZE means a stored token exists.
		setResult(RESULT_AUTHORIZE);
	}
}

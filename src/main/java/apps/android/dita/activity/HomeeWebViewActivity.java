/*
 * Shows a portal page in a full-screen WebView and exposes a JavaScript bridge named nativeBack
 * whose listener is this activity. onCreate builds the view and registers the in-app client and
 * the bridge, then setupWebView loads the portal address. InAppWebViewClient records each starting
 * page in pageUrl, and isOwnPage compares that value with portalUrl. Bridge calls that touch the
 * UI (showTitle, updateTitle) post messages to the handler, which updates the title text or shows
 * the message dialog on the main thread. Back, whether the hardware key or the on-screen button,
 * walks the WebView history and finishes the activity when none is left.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import apps.android.common.util.NativeBackBridge;
import apps.android.common.util.NetworkUtil;
import apps.android.common.util.WebViewCallback;
import apps.android.dita.data.prefs.DeviceIdStore;
import com.cf.linno.android.AppIdentity;
import com.privinex.decopic.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * WebViewでページを表示するActivity
 */
public class HomeeWebViewActivity extends DitaCommonActivity implements WebViewCallback{
	/** ポータルページのアドレス(設定。システムプロパティhomee.portal.url) */
	public static String portalUrl = System.getProperty("homee.portal.url", "https://portal.example/decopic/index.html?appli=deco");
	/**
	 * Last title put in the header; empty when a title message carries no title.
	 */
	String title;
    WebView webView;
    /** 表示中のページのアドレス(ページの開始ごとに更新) */
    volatile String pageUrl;
    private String message;
	
    /**
     * Created on the main thread, so it runs there. Message what 2 puts the bundle's title into
     * the header text, or an empty string when the title is absent. Message what 0 rebuilds and
     * shows dialog 0 with the current message. A BadTokenException or NullPointerException, such
     * as when the window or views are already gone, is swallowed.
     */
    Handler handler = new Handler() {
	    public void handleMessage(Message msg){  
	    	try {
		    	switch(msg.what) { 
		        case 2:
		        	Bundle data = msg.getData();
		        	if (data != null && data.getString("title") != null) {
		        		title = data.getString("title");
		        	} else {
		        		title = "";
		        	}
		        	TextView textView = (TextView) findViewById(R.id.homee_title);
		    		textView.setText(title);
		    		break;
		        case 0:
		        	// removeDialog drops the cached dialog so onCreateDialog runs again and reads
		        	// the latest message; showDialog alone would reuse the old text.
		        	removeDialog(0);
		        	showDialog(0);
		        	break;
		        // 定義したメッセージ以外の場合は何もしない.
		    	default: break;
		        }
	    	} catch (WindowManager.BadTokenException | NullPointerException e) {
	    		// do nothing.
	    	}
       }
	};
	   
   public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   
	   // タイトル・フルスクリーン表示
	   requestWindowFeature(Window.FEATURE_NO_TITLE);
	   // Keeps the screen on while this page is displayed.
	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	   
	   // 配置
	   setContentView(R.layout.homee_web_view);
	   webView = (WebView) findViewById(R.id.homee_webview);

	   // リンクタップ時に標準ブラウザを起動させない
	   InAppWebViewClient client= new InAppWebViewClient(this);
	   webView.setWebViewClient(client);
	   webView.setVerticalScrollBarEnabled(false);
	   webView.setHorizontalScrollBarEnabled(false);

	   // JavaScriptを使えるようにする
	   webView.getSettings().setJavaScriptEnabled(true);

	   // Bridgeのセット
	   NativeBackBridge bridge= new NativeBackBridge();
	   bridge.setWebviewCallLauncherListener(this);
	   // Page scripts see the bridge as nativeBack, and this activity is its listener, so the
	   // WebViewCallback methods below answer those calls.
	   webView.addJavascriptInterface(bridge, "nativeBack");
	   
	   // With no network the offline dialog (id 1) is shown, yet the portal load below still runs;
	   // that dialog's OK closes the activity.
	   if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
		   showDialog(1);
	   }
	   setupWebView();
   }

   @Override
   protected void onResume() {
	   super.onResume();
   }
   
   @Override
   public void onDestroy() {
       // Clears the WebView cache, disk files included, then drops the reference.
       if (webView != null) {
       	webView.clearCache(true);
       	webView = null;
       }
	   // 画像解放
	   releaseViews(findViewById(R.id.root));
       super.onDestroy();
   }
   
   @Override
   public void onStart() {
	   super.onStart();
	   // A Flurry session spans onStart to onStop. This logs a page view and a HomeeWebView event
	   // whose Langage parameter holds the default locale's three-letter country code, with
	   // location reporting turned off.
	   FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	   FlurryAgent.onPageView();
	   FlurryAgent.setReportLocation(false);
	   Map<String, String> params = new HashMap<String, String>();
	   params.put("Langage", Locale.getDefault().getISO3Country());
	   FlurryAgent.logEvent("HomeeWebView", params);
   }

   @Override
   public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
   }
   
   /**
    * キーイベントに関する処理
    */
   @Override 
   public boolean dispatchKeyEvent(KeyEvent event) {
       // A back press is consumed on key-down: the WebView steps back in its history, or the
       // activity finishes when there is no history left. Every other key goes to the default
       // dispatch.
       boolean handledKeyRet = false;
       if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
       	if (webView.canGoBack()) {
       		webView.goBack();
       	} else {
       		finish();
       	}
           handledKeyRet = true;
       } else {
           handledKeyRet = super.dispatchKeyEvent(event);
       }
       return handledKeyRet;
   }
   
   public void setupWebView() {
	   ImageButton browserBack = (ImageButton) findViewById(R.id.browser_back);//戻るボタンのクリック処理
	   // The on-screen back button behaves the same as the hardware back key.
	   browserBack.setOnClickListener(new View.OnClickListener() {
		   public void onClick(View v) {
			   if (webView.canGoBack()) {
				   webView.goBack();
			   } else {
				   finish();
			   }
		   }
	   });
	
	   // 表示するページのアドレス
	   pageUrl = portalUrl;
	   // pageUrl was set just above, so isOwnPage has a value before onPageStarted first fires.
	   webView.loadUrl(portalUrl);
   }
   
   /**
    * デバイスを一意に示すIDを生成して取得する.
    * @return ANDROID_IDと端末IDを連結した文字列
    */
   private String getDeviceUniqueId() {
   	// Joins ANDROID_ID with the telephony device ID when the telephony service returns one;
   	// otherwise ANDROID_ID is used alone.
   	String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
   	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
   	 if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
   		 return androidId + telephonyManager.getDeviceId();
   	 }
   	return androidId + "";
   }
   
   /**
    * Builds dialogs for showDialog. Id 0 shows the stored message with an OK that only dismisses.
    * Id 1 is the non-cancelable offline notice whose OK finishes the activity. Any other id yields
    * an empty dialog.
    */
   protected Dialog onCreateDialog(int id) {
   	AlertDialog.Builder builder = new AlertDialog.Builder(this);
   	switch (id) {
       case 0:
       	builder.setMessage(this.message);
       	builder.setNegativeButton(R.string.dialog_ok, null);
       	break;
       	case 1:
       	// ネットワークOFFのダイアログを表示.
       	builder.setCancelable(false);
       	builder.setTitle(R.string.offline_title);
       	builder.setMessage(R.string.offline_content);
       	builder.setPositiveButton(R.string.dialog_ok,
                   new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int which) {
                         	finish();
                       }
               }
       	);
       	break;
       default: break;
       }
       return builder.create();
   }

   /**
    * アプリキーを取得する.
    */
   @Override
   public String getAppKey() {
   	return AppIdentity.getAppKey(getApplicationContext());
   }

   /**
    * パッケージ名を受け取り、判定結果を文字列で返す
    * @param packageName パッケージ名
    * @return 判定結果. パッケージ名が空の場合はエラーメッセージ
    */
   @Override
   public String getPackageMessage(String packageName) {
   	// Only the empty string gets the error text. A null name passes on to isAppInstalled, and its
   	// boolean comes back as "true" or "false".
   	if("".equals(packageName)) {
   		return "PackageName is Null";
   	}
   	return String.valueOf(isAppInstalled(packageName));
   }

   /**
    * 端末固有のIDを取得して返す
    */
   @Override
   public String getUniqueUserId() {
   	// The ID is generated once and persisted: only an empty stored value triggers generation, so
   	// later calls return the saved string unchanged.
   	DeviceIdStore deviceIdStore = new DeviceIdStore(getApplicationContext());
		String uniqueId = deviceIdStore.getUniqueId();
		if ("".equals(uniqueId)) {
			// 保存されていない場合のみ、端末固有のIDを生成して保存する
			uniqueId = getDeviceUniqueId();
			deviceIdStore.setUniqueId(uniqueId);
		}
   	return uniqueId;
   }

   /**
    * タイトルをハンドラ経由で表示する
    * @param title
    */
   @Override
   public void showTitle(String title) {
   	// JavaScript bridge calls run off the main thread, so the title travels to the handler as
   	// message what 2 under the key "title".
   	Bundle bundle = new Bundle();
   	bundle.putString("title", title);
   	Message msg = new Message();
   	msg.what = 2;
   	msg.setData(bundle);
   	handler.sendMessage(msg);
   }
   
   	/**
	 * 受け取ったURLを外部で開く
	 */
	@Override
	public void openUrl(String fromWeb) {
		// An empty string is ignored. Anything else goes to whichever app handles ACTION_VIEW for
		// it, and a failure such as no matching app is printed and dropped.
		if (!"".equals(fromWeb)) {
			try {
				Uri uri = Uri.parse(fromWeb);
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

    /**
     * 表示中のページが設定のポータルと同じオリジンか。ブリッジはそのページにだけ応える
     */
    @Override
    public boolean isOwnPage() {
        // pageUrl is written by onPageStarted and read here during bridge calls, hence volatile;
        // NetworkUtil.isSameOrigin decides the match.
        return NetworkUtil.isSameOrigin(pageUrl, portalUrl);
    }

    @Override
    public void updateTitle(String message) {
        // Despite the name, stores the text as the dialog message and asks the handler to rebuild
        // and show dialog 0 with it.
        this.message = message;
        handler.sendEmptyMessage(0);
    }

    /**
     * リンクをWebView内で開く。マーケットのURLはマーケットで開く
     */
    static class InAppWebViewClient extends WebViewClient {
        /**
         * Must be a HomeeWebViewActivity, since onPageStarted casts it to write pageUrl.
         */
        private final Activity activity;

        InAppWebViewClient(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load ordinary links itself; only market-scheme and
            // Play store addresses, over http or https, are sent out.
            if (!url.startsWith("market://") && !url.startsWith("http://play.google.com/")
                    && !url.startsWith("https://play.google.com/")) {
                return false;
            }
            // Only the query is kept. A query of id=com.a opens the market app's details page with
            // that same query. If no app takes the market scheme, the same query goes to the Play
            // store web details page. An ActivityNotFoundException from that fallback is not
            // caught.
            String query = Uri.parse(url).getQuery();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?" + query)));
            } catch (ActivityNotFoundException e) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?" + query)));
            }
            return true;
        }

        /**
         * Records each page as it starts, redirects included, so isOwnPage judges the page
         * currently loading.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            ((HomeeWebViewActivity) activity).pageUrl = url;
        }
    }
}

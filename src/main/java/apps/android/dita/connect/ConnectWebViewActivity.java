/*
 * Shows one of two web pages in a full-screen WebView, chosen by the integer extra
 * intentKeyNameWebViewType: 1 loads mediaUrl and 2 loads chatUrl. onCreate builds the view and its
 * client, then loadPage calls resolveUrl. resolveUrl sets webViewType, the JavaScript settings and
 * the title image before the URL is loaded. The client routes each navigation through
 * handleMarketUrl or handleChateeUrl according to webViewType, and those open store or
 * chatee-scheme addresses in other apps. pageUrl is rewritten on each page start, and isOwnPage
 * compares it with mediaUrl's origin.
 */
package apps.android.dita.connect;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import apps.android.common.util.NetworkUtil;
import apps.android.dita.activity.DitaCommonActivity;

import com.privinex.decopic.R;
import com.flurry.android.FlurryAgent;

/**
 * [ メディアステーション / チャッティ ] WebViewActivity.
 */
public class ConnectWebViewActivity extends DitaCommonActivity implements HomeeFirstSource{
	/** メディアステーションのアドレス(設定。システムプロパティconnect.media.url) */
	public static String mediaUrl = System.getProperty("connect.media.url", "https://home.example/?entry=decopic");
	/** チャッティのアドレス(設定。システムプロパティconnect.chat.url) */
	public static String chatUrl = System.getProperty("connect.chat.url", "http://chat.example/web/deco");
	/**
	 * Set in onCreate and cleared in onDestroy, which is why onResume and onBackPressed test it
	 * for null.
	 */
	private WebView webView;
	/** 表示中のページのアドレス(ページの開始ごとに更新) */
	private volatile String pageUrl;
	
    // 各タイプ別のページをロードするためのID (1:メディアステーション, 2:チャッティ)
    int webViewType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルなしのテーマに設定
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// スリープしないように設定
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Layoutをセット
		setContentView(R.layout.connect_web_view);

		webView = (WebView) findViewById(R.id.connect_webview);

		// スクロールバーを表示、常時非表示を解除
		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
		
	    // android3.x ~ 4.1 で searchBoxJavaBridge_ を削除する
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
	    	webView.removeJavascriptInterface("searchBoxJavaBridge_");
	    }

		// WebViewの設定
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Returning true keeps the WebView from loading url. While webViewType is still 0,
				// as when the intent had no extras, every link is blocked. Type 1 blocks only
				// store addresses, and type 2 also blocks chatee-scheme ones while that app is
				// installed.
				boolean override = true;
				switch (webViewType) {
				case 1:
					override = handleMarketUrl(url);
					break;
				case 2:
					override = handleChateeUrl(url);
					break;
				default:
					break;
				}
				return override;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded before the handlers run, so isOwnPage reflects the page now loading.
				// The handlers are called again here with their result dropped. A store or chatee
				// address that starts loading without passing shouldOverrideUrlLoading, such as
				// the first loadUrl, therefore still opens its external app.
				pageUrl = url;
				switch (webViewType) {
				case 1:
					handleMarketUrl(url);
					break;
				case 2:
					handleChateeUrl(url);
					break;
				default:
					break;
				}
				// ロード時に必ずコールされるメソッド
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				// Skipped once the activity is finishing. Otherwise the loading overlay is hidden
				// after the first page completes and stays gone for later pages.
				if (!isFinishing()) {
					if (findViewById(R.id.prepare_overlay).getVisibility() == View.VISIBLE) {
						findViewById(R.id.prepare_overlay).setVisibility(
								View.GONE);
					}
					super.onPageFinished(view, url);
				}
			}
		});

	    // android3.x ~ 4.1 で searchBoxJavaBridge_ を削除する
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
	    	webView.removeJavascriptInterface("searchBoxJavaBridge_");
	    }

		loadPage();
	}

	/** メディアステーションの為、市場に飛ばすためのURLをWebViewで表示しないように制御 */
	public boolean handleMarketUrl(String url) {
		boolean override = false;
		Intent marketIntent = new Intent();
		if (url.startsWith("http://play.google.com/")
				|| url.startsWith("https://play.google.com/")
				|| url.startsWith("market://")) {

			// クエリだけ抜き取る
			Uri uri = Uri.parse(url);

			// マーケットに飛ばす
			try {
				Uri marketUrl = Uri
						.parse("market://details?" + uri.getQuery());
				marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {

				// marketアプリが無い場合、ブラウザを使ってマーケットサイトを表示
				Uri httpsMarketUrl = Uri
						.parse("https://play.google.com/store/apps/details?"
								+ uri.getQuery());
				marketIntent = new Intent(Intent.ACTION_VIEW, httpsMarketUrl);
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(marketIntent);
			} catch (Exception e) {
				// Other failures of the first launch are only logged, and the address is still
				// reported as handled, so the WebView does not show it.
				e.printStackTrace();
			}

			// WebViewには表示しない
			override = true;
		}

		return override;
	}

	/** チャッティの為、市場に飛ばすためのURLをWebViewで表示しないように制御 */
	public boolean handleChateeUrl(String url) {
		// Returns true for a chatee-scheme address when that app is installed, even if the launch
		// below fails. Otherwise it behaves like handleMarketUrl. A chatee-scheme address without
		// the app installed falls through and returns false, which leaves the WebView to load it.
		boolean override = true;
		Intent marketIntent = new Intent();
		if (isAppInstalled("com.privinex.chatee") && url.startsWith("com.cf.chatee://")) {
			// チャッティアプリが入っていれば、チャッティスキームに飛ばす
			Uri chateeUrl = Uri.parse(url);
			try {
				marketIntent = new Intent(Intent.ACTION_VIEW, chateeUrl);
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(marketIntent);

			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			override = false;
			// マーケットのURLであれば、マーケットに飛ばす
			if (url.startsWith("http://play.google.com/")
					|| url.startsWith("https://play.google.com/")
					|| url.startsWith("market://")) {

				// クエリだけ抜き取る
				Uri uri = Uri.parse(url);

				// マーケットに飛ばす
				try {
					Uri marketUrl = Uri.parse("market://details?"
							+ uri.getQuery());
					marketIntent = new Intent(Intent.ACTION_VIEW, marketUrl);
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {

					// marketアプリが無い場合、ブラウザを使ってマーケットサイトを表示
					Uri httpsMarketUrl = Uri
							.parse("https://play.google.com/store/apps/details?"
									+ uri.getQuery());
					marketIntent = new Intent(Intent.ACTION_VIEW,
							httpsMarketUrl);
					marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(marketIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// WebViewには表示しない
				override = true;
			}
		}

		return override;
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so on a chatee page with that app installed the
		// first load is followed at once by a reload.
		super.onResume();
		if (webView != null) {
			// 前面に来た時、チャッティアプリがインストールされていたなら、リロードする
			if (webViewType == 2 && isAppInstalled("com.privinex.chatee")) {
				webView.reload();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Cleared before the views are released, so the later null checks in onBackPressed and
		// onResume skip the WebView.
		webView = null;
		releaseViews(findViewById(R.id.root));
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Opened here and closed in onStop, so each visible period is one analytics session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		FlurryAgent.onPageView();
		FlurryAgent.setReportLocation(false);
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		if (webView != null) {
			// Walks the WebView's history first and leaves the activity only once there is no page
			// to go back to.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/*
	 * ページのロード
	 */
	public void loadPage() {

		// The WebView is hidden while the URL is resolved and its load is started, then shown
		// again at the end of this method.
		if (webView != null) {
			if (webView.getVisibility() == View.VISIBLE) {
				webView.setVisibility(View.GONE);
			}
		}

		// ロードするURLの選択
		String url = resolveUrl();

		// Webにページのロードを指示
		pageUrl = url;
		// resolveUrl must run first because it sets webViewType and JavaScript for this page. If
		// it returned an empty string because the extras or the title image were missing, that
		// empty string is passed here with JavaScript off.
		webView.loadUrl(url);

		// 戻るボタンを表示
		findViewById(R.id.back_btn_view).setVisibility(View.VISIBLE);
		findViewById(R.id.back_btn_view)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// On the chatee page the back button leaves at once. On other pages it
						// goes through onBackPressed and the WebView history.
						if (webViewType == 2) {
							finish();
						} else {
							onBackPressed();
						}
					}
				});

		if (webView != null) {
			if (webView.getVisibility() == View.GONE) {
				webView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 遷移タイプから、遷移先のURLを解決する。
	 * 
	 * @return URL
	 */
	public String resolveUrl() {

		// Stays empty, with webViewType unchanged, when there are no extras. An unknown type also
		// returns it empty.
		String url = "";

		// Intent extraをチェック
		if (getIntent().getExtras() == null) {
			return url;
		}

		// 遷移先タイプの取得
		webViewType = getIntent().getExtras().getInt(
				"intentKeyNameWebViewType");

		ImageView titleImage = (ImageView) findViewById(R.id.connect_img_title);
		if (titleImage == null) {
			// Returning before the switch leaves JavaScript disabled and no bridge registered,
			// although webViewType is already set.
			return url;
		}

		// WebView設定
		WebSettings settings = webView.getSettings();

		// 画面
		switch (webViewType) {
		// Only the media page gets the bridge, exposed to its scripts as native. Both types turn
		// JavaScript on.
		case 1:
			// メディアステーション
			url = mediaUrl;
			// 対象デバイス設定
			titleImage.setImageResource(R.drawable.homee_title);
			// JavaScriptインターフェースを登録
			webView.addJavascriptInterface(new NativeJsBridge(this),
					"native");
			// javascriptを有効にする
			settings.setJavaScriptEnabled(true);
			break;
		case 2:
			// チャッティ
			url = chatUrl;
			// 対象デバイス設定
			titleImage.setImageResource(R.drawable.chatee_title);
			// javascriptを有効にする
			settings.setJavaScriptEnabled(true);
			break;
		default:
			break;
		}
		return url;
	}

	/**
	 * 表示中のページがメディアステーションと同じオリジンか。ブリッジはそのページにだけ応える
	 */
	@Override
	public boolean isOwnPage() {
		// pageUrl follows every page start, so this checks the page currently loading rather than
		// only the address first requested.
		return NetworkUtil.isSameOrigin(pageUrl, mediaUrl);
	}

	/**
	 * homeeから、一発目かどうかのフラグ。
	 *
	 * @return Intentに指定が無ければtrue
	 */
	@Override
	public boolean isHomeeFirst() {
		Intent homeeIntent = getIntent();
		boolean homeeFirst = true;
		if (homeeIntent != null) {
			homeeFirst = homeeIntent.getBooleanExtra("intentKeyNameHomeeIsFirst", true);
		}
		return homeeFirst;
	}
}

/*
 * Hosts the magazine community screen, where a web view shows per-user HTML pages and a native
 * header, footer, category bar and overlay panels sit around it. These are shown, hidden and
 * restyled in response to numbered messages on messageHandler and to user taps. Tab taps highlight
 * one of five category buttons and ask the web view's bridge to open a relative page; openPage
 * does the same for a URL it is given. A single inflate_layout container hosts one overlay at a
 * time and is hidden and released when that overlay closes. MagazinePreferences persists which
 * one-time overlays were seen, a pending profile refresh, and a draft comment kept across cancel
 * and back.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cf.linno.android.LinnoCallback;
import com.cf.linno.android.LinnoCommunityWebViewClient;
import com.cf.linno.android.LinnoSession;
import com.cf.linno.android.LinnoUtil;
import com.privinex.decopic.R;
import com.flurry.android.FlurryAgent;

import apps.android.common.util.ExceptionUtil;
import apps.android.dita.data.prefs.MagazinePreferences;
import apps.android.dita.json.JsonParser;
import apps.android.dita.model.CommentSetting;
import apps.android.dita.model.HeaderSetting;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on DitaCommonActivity for communityManager, errorHandler and releaseViews, which are used
 * below but not declared here.
 */
public class MagazineLauncherActivity extends DitaCommonActivity {

	private RelativeLayout browserBackArea;

	private RelativeLayout finalizeArea;

	private RelativeLayout notificationCircleArea;

	/**
	 * Shared overlay container, looked up again by each method that shows an overlay so every
	 * overlay writes to the same view.
	 */
	RelativeLayout inflateLayout;

	/**
	 * Because inflate is called with attachToRoot true, this holds the container itself rather
	 * than the inflated child, so findViewById on it searches everything attached to
	 * inflate_layout.
	 */
	View overlayView;

	/**
	 * When true, the next onStop only clears the flag and returns, skipping both the analytics
	 * session end and super.onStop.
	 */
	private boolean stopSuppressed = false;

	private boolean restartPending = false;

	/**
	 * Character limit from the last comment settings parsed by showTextArea; it is read only to
	 * build the message of dialog 2.
	 */
	private int textLimit = 0;

	/**
	 * Last title passed to setBrowserBackVisible; message 4 sets it to null.
	 */
	private String browserTitle = "";
	
	private TextView notificationCircleText;
	
	private RelativeLayout headerArea;
	
	private RelativeLayout pageFooter;

	LinnoCommunityWebViewClient webView;

	private LinnoSession communitySession;

	/**
	 * Non-null exactly while the comment editor from showTextArea is open; the back key and the
	 * cancel button check it before saving a draft.
	 */
	View textAreaView;

	/**
	 * Together with newBannerImg, marks the active sort tab by swapping the press and default
	 * banner drawables.
	 */
	ImageView hotBannerImg;

	ImageView newBannerImg;
	
	private ImageView popularButton;
	
	private ImageView hotButton;
	
	private ImageView uploadButton;
	
	private ImageView feedButton;
	
	private ImageView mypageButton;


	/**
	 * Constructed during instance creation, so it binds to the thread that creates the activity
	 * and runs every case there. Each what code selects one UI change: 3 and 7 read a string from
	 * the data bundle, 14 and 18 read JSON text, 15 reads an order and two file names, 16 a type
	 * and 19 a URL. Codes with no case, such as 0, fall to default and are ignored.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					// The file_name entry becomes browserTitle while the browser back area is
					// shown.
					setBrowserBackVisible(true, msg.getData().getString("file_name"));
					break;
				case 4:
					setBrowserBackVisible(false, null);
					break;
				case 5:
					setFinalizeAreaVisible(true);
					break;
				case 6:
					setFinalizeAreaVisible(false);
					break;
				case 7:
					setNotificationVisible(true, msg.getData().getString("notif_count"));
					break;
				case 8:
					// Hiding the badge also resets its text to "0", so a stale count is not shown
					// when it reappears.
					setNotificationVisible(false, "0");
					break;
				case 9:
					setFooterVisible(true);
					break;
				case 10:
					setFooterVisible(false);
					break;
				case 11:
					setHeaderVisible(true);
					setFooterVisible(true);
					break;
				case 12:
					setHeaderVisible(true);
					setFooterVisible(true);
					break;
				case 13:
					setHeaderVisible(false);
					setFooterVisible(false);
					break;
				case 14:
					applyHeaderSettings(msg.getData().getString("jsonText"));
					break;
				case 15:
					updateBannerTabs(msg.getData().getString("order"), msg.getData().getString("sortHotFileName"), msg.getData().getString("sortNewFileName"));
					break;
				case 16:
					showDialogOverlay(msg.getData().getString("type"));
					break;
				case 17:
					showProfileAddOverlay();
					break;
				case 18:
					showTextArea(msg.getData().getString("jsonText"));
					break;
				case 19:
					openPage(msg.getData().getString("lastUrl"));
					break;
				case 20:
					// Navigation happens only when jsonText is non-empty. The post-complete
					// overlay below is shown either way, including after the JSON fails to parse.
					if ((msg.getData() != null) && (!"".equals(msg.getData().getString("jsonText")))) {
						try {
							JSONObject object = new JSONObject(msg.getData().getString("jsonText"));
							String nextUrl = object.getString("uri");
							// Opens the page in the "uri" field and passes true as the second
							// argument, the value the Feed and My page tabs also use.
							webView.getBridge().callInnterWebViewPage(nextUrl, true);
						} catch (JSONException e) {

							Log.e("MagazineLauncherActivity", "handleMessage:" + ExceptionUtil.stackTraceToString(e));
						}

					}
					showPostCompleteOverlay();
					break;
				case 21:
					// Shows a short toast saying the chosen image cannot be used.
					Toast toast = Toast.makeText(MagazineLauncherActivity.this, "選択された画像はご利用になれません。", Toast.LENGTH_SHORT);
					toast.show();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Static and replaced by a fresh instance before most uses, so listeners created earlier read
	 * whichever instance is current when they run.
	 */
	static MagazinePreferences magazinePreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.magazine_launcher_activity);
		communityManager.setCallback(new LinnoCallback() {
			@Override
			public void onResult(boolean isLogin, String errorMessage, Object results) {
				// Each result re-attaches this activity to the manager. A failed login posts
				// message 0 to errorHandler. On success the errorMessage argument carries the
				// method name, and only "users.isGuest" updates the guest flag.
				communityManager.setActivity(MagazineLauncherActivity.this);
				if (isLogin) {
					if ("users.isGuest".equals(errorMessage)) {
						communityManager.setGuest(JsonParser.parseIsGuest(results.toString()));
					}
				} else {
					errorHandler.sendEmptyMessage(0);
				}
			}
		});
		communitySession = communityManager.getSession();
		communitySession.initialize();
		
		webView = (LinnoCommunityWebViewClient) findViewById(R.id.webview_main);
		String userId = LinnoUtil.getUserId(getApplication());
		
		popularButton = (ImageView) findViewById(R.id.btn_popular);
		hotButton = (ImageView) findViewById(R.id.btn_hot);
		uploadButton = (ImageView) findViewById(R.id.btn_upload);
		feedButton = (ImageView) findViewById(R.id.btn_feed);
		mypageButton = (ImageView) findViewById(R.id.btn_mypage);
		browserBackArea = (RelativeLayout) findViewById(R.id.header_browser_back_area);
		finalizeArea = (RelativeLayout) findViewById(R.id.header_finalize_area);
		notificationCircleArea = (RelativeLayout) findViewById(R.id.btn_notification_circle_area);
		notificationCircleText = (TextView) findViewById(R.id.notification_circle_text);
		headerArea = (RelativeLayout) findViewById(R.id.header);
		pageFooter = (RelativeLayout) findViewById(R.id.page_footer);
		hotBannerImg = (ImageView) findViewById(R.id.header_magazine_hot_img);
		newBannerImg = (ImageView) findViewById(R.id.header_magazine_new_img);
		// getExtras() must be non-null here, so the launching intent has to carry extras.
		getIntent().getExtras().getBoolean("from_auth", false);
		// Start page is the static base plus "/html/", the user id and "/popular.html"; for user
		// id "42" that is base + "/html/42/popular.html".
		String url = LinnoCommunityWebViewClient.mStaticUrl + "/html/" + userId + "/popular.html";
		
		showHelloOverlay();
		if(webView.run(MagazineLauncherActivity.this, url, communityManager, userId, true)){
			webView.getBridge().setBridgeListener(new MagazineBridgeListener(this));
			webView.setClientListener(new MagazineClientListener(this));
			highlightCategory(1);
		}else{
			setFooterVisible(false);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Opens the analytics session that onStop ends, unless stopSuppressed is set.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		FlurryAgent.onPageView();
		FlurryAgent.setReportLocation(false);
		
		Map<String, String> params = new HashMap<String, String>();
        // getISO3Country gives the default locale's three-letter country code, for example "JPN",
        // and is empty when the locale has no country.
        params.put("Langage", Locale.getDefault().getISO3Country());
		FlurryAgent.logEvent("Magazine", params);
	}

	@Override
	protected void onResume() {
		//profile.htmlをrefreshする
		magazinePreferences = new MagazinePreferences(getApplicationContext());
		if(magazinePreferences.isProfileRefreshNeeded() && (webView != null)){
			webView.clearCache(true);
			String userId = LinnoUtil.getUserId(getApplicationContext());
			webView.loadOtherUrl(LinnoCommunityWebViewClient.mStaticUrl + "/html/" + userId + "/profile.html");
			magazinePreferences.setProfileRefreshNeeded(false);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (webView != null) {
			webView.hiddenSpinner();
			webView.hiddenCover();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (stopSuppressed) {
			stopSuppressed = false;
			return;
		}
		FlurryAgent.onEndSession(this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.stopLoading();
			if (webView.getBridge() != null) {
				webView.getBridge().mIsDownloadStopped = true;
			}
		}
		
		magazinePreferences = new MagazinePreferences(getApplicationContext());
		if(!"".equals(magazinePreferences.getDraftComment())){
			magazinePreferences.clearDraftComment();
		}
		
		if (overlayView != null){
			overlayView = null;
		}
		
		if (hotBannerImg != null){
			hotBannerImg.setImageBitmap(null);
			hotBannerImg = null;
		}
		
		if (newBannerImg != null){
			newBannerImg.setImageBitmap(null);
			newBannerImg = null;
		}
		

		releaseViews(findViewById(R.id.root));

		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e("SDK", "event=" + event.toString());

		boolean result = false;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (findViewById(R.id.inflate_layout).getVisibility() == View.VISIBLE) {
				if (textAreaView != null) {

					// Newlines are removed before saving, so a draft of "a\nb" is stored as "ab".
					// This matches what the cancel button saves.
					String comment = ((EditText) textAreaView.findViewById(R.id.text_edit)).getText().toString().replace("\n", "");
					magazinePreferences = new MagazinePreferences(getApplicationContext());
					magazinePreferences.setDraftComment(comment);
					findViewById(R.id.inflate_layout).setVisibility(View.GONE);
					releaseViews(textAreaView);
					textAreaView = null;
				}
			} else {
				if (findViewById(R.id.header_back_area).getVisibility() == View.VISIBLE) {
					showDialog(1);
				}else{
					webView.getBridge().callInnerWebViewCallButtonBack();
				}
			}
			result = true;
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Switches only between GONE and VISIBLE, leaving a view that is INVISIBLE untouched. The
	 * header, footer, notification and browser-back setters follow the same pattern.
	 */
	private void setFinalizeAreaVisible(final boolean visible) {
		if (visible) {
			if (finalizeArea.getVisibility() == View.GONE) {
				finalizeArea.setVisibility(View.VISIBLE);
			}
		} else {
			if (finalizeArea.getVisibility() == View.VISIBLE) {
				finalizeArea.setVisibility(View.GONE);
			}
		}
	}
	
	private void setNotificationVisible(final boolean visible, final String notification) {
		// The text is set even when hiding, so the badge keeps whatever value was last passed.
		notificationCircleText.setText(notification);
		if (visible) {
			if (notificationCircleArea.getVisibility() == View.GONE) {
				notificationCircleArea.setVisibility(View.VISIBLE);
			}
		} else {
			if (notificationCircleArea.getVisibility() == View.VISIBLE) {
				notificationCircleArea.setVisibility(View.GONE);
			}
		}
	}
	
	private void setHeaderVisible(final boolean visible){
		if (visible) {
			if (headerArea.getVisibility() == View.GONE) {
				headerArea.setVisibility(View.VISIBLE);
			}
		} else {
			if (headerArea.getVisibility() == View.VISIBLE) {
				headerArea.setVisibility(View.GONE);
			}
		}
	}
	
	private void setFooterVisible(final boolean visible){
		if (visible) {
			if (pageFooter.getVisibility() == View.GONE) {
				pageFooter.setVisibility(View.VISIBLE);
				// The drop bar follows the footer only when the footer's state actually changes.
				findViewById(R.id.drop_bar_fotter).setVisibility(View.VISIBLE);
			}
		} else {
			if (pageFooter.getVisibility() == View.VISIBLE) {
				pageFooter.setVisibility(View.GONE);
				findViewById(R.id.drop_bar_fotter).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Applies each parsed HeaderSetting in list order. Every entry rewrites the same header views,
	 * so with several entries the last one decides. A null list changes nothing. Malformed JSON
	 * leaves the other views as they were and only forces the back area visible.
	 */
	final void applyHeaderSettings(String headerSettingJson) {
		List<HeaderSetting> headerButtons = new ArrayList<HeaderSetting>();

		try {
			JSONObject jSettingObject = new JSONObject(headerSettingJson);
			headerButtons = JsonParser.parseHeaderSettings(jSettingObject);

			if (headerButtons != null) {
				Iterator<HeaderSetting> iterator = headerButtons.iterator();
				while (iterator.hasNext()) {
					HeaderSetting headerSetting = iterator.next();

					if (findViewById(R.id.header_back_area) != null) {
						if (headerSetting.isBackVisible()) {
							findViewById(R.id.header_back_area).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_back_area).setVisibility(View.GONE);
						}
					}

					if (findViewById(R.id.header_browser_back_area) != null) {
						if (headerSetting.isBrowserBackVisible()) {
							findViewById(R.id.header_browser_back_area).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_browser_back_area).setVisibility(View.GONE);
						}
					}

					if (findViewById(R.id.header_logo) != null) {
						if (headerSetting.isLogoVisible()) {
							findViewById(R.id.header_logo).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_logo).setVisibility(View.GONE);
						}
					}

					if (findViewById(R.id.header_title) != null) {
						// An empty title hides the title view instead of showing blank text.
						if (!"".equals(headerSetting.getTitle())) {
							((TextView) findViewById(R.id.header_title)).setText(headerSetting.getTitle());
							findViewById(R.id.header_title).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_title).setVisibility(View.GONE);
						}
					}

					if (findViewById(R.id.header_notif_area) != null) {
						if (headerSetting.isNotificationVisible() && (findViewById(R.id.header_notif_area) != null)) {
							findViewById(R.id.header_notif_area).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_notif_area).setVisibility(View.GONE);
						}
					}

					if ((findViewById(R.id.header_magazine_hot) != null) && (findViewById(R.id.header_magazine_new) != null)) {
						if (headerSetting.isMagazineTabVisible()) {
							findViewById(R.id.header_magazine_hot).setVisibility(View.VISIBLE);
							findViewById(R.id.header_magazine_new).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_magazine_hot).setVisibility(View.GONE);
							findViewById(R.id.header_magazine_new).setVisibility(View.GONE);
						}
					}

					if (findViewById(R.id.header_setting) != null) {
						if (headerSetting.isSettingVisible() && (findViewById(R.id.header_setting) != null)) {
							findViewById(R.id.header_setting).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.header_setting).setVisibility(View.GONE);
						}
					}

					if (findViewById(R.id.header_skip) != null) {
						// Skip appears only when back, browser back, notification, magazine tab
						// and setting are all off; title and logo do not count. For example, a
						// setting with only a title shows Skip.
						if (headerSetting.isBackVisible() || headerSetting.isBrowserBackVisible() || headerSetting.isNotificationVisible() || headerSetting.isMagazineTabVisible() || headerSetting.isSettingVisible()) {
							findViewById(R.id.header_skip).setVisibility(View.GONE);
						} else {
							findViewById(R.id.header_skip).setVisibility(View.VISIBLE);
						}
					}
				}
			}

		} catch (JSONException e) {

			Log.e("MagazineLauncherActivity", "settingHeader:" + ExceptionUtil.stackTraceToString(e));

			// Forcing the back area visible keeps a way out of the screen when the header settings
			// cannot be read.
			if ((findViewById(R.id.header_back_area) != null)) {
				if (findViewById(R.id.header_back_area).getVisibility() == View.GONE) {
					findViewById(R.id.header_back_area).setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Order "hot" presses the hot banner and "new" presses the new banner; any other value leaves
	 * both images unchanged. The click listeners are rebound on every call so they capture the
	 * latest file names. A tab tap marks its banner, shows the spinner and opens the page with
	 * false, like the Popular tab.
	 */
	private void updateBannerTabs(String order, final String sortHotFileName, final String sortNewFileName) {
		if ("hot".equals(order)) {
			if (hotBannerImg != null) {
				hotBannerImg.setImageResource(R.drawable.magazine_btn_banner_press);
			}
			if (newBannerImg != null) {
				newBannerImg.setImageResource(R.drawable.magazine_btn_banner_default);
			}
		} else if ("new".equals(order)) {
			hotBannerImg.setImageResource(R.drawable.magazine_btn_banner_default);
			newBannerImg.setImageResource(R.drawable.magazine_btn_banner_press);
		}

		if ((findViewById(R.id.header_magazine_new) != null)) {
			findViewById(R.id.header_magazine_new).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hotBannerImg.setImageResource(R.drawable.magazine_btn_banner_default);
					newBannerImg.setImageResource(R.drawable.magazine_btn_banner_press);
					webView.showSpinner();
					
					webView.getBridge().callInnterWebViewPage(sortNewFileName, false);
					
				}

			});
		}
		if ((findViewById(R.id.header_magazine_hot) != null)) {
			findViewById(R.id.header_magazine_hot).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hotBannerImg.setImageResource(R.drawable.magazine_btn_banner_press);
					newBannerImg.setImageResource(R.drawable.magazine_btn_banner_default);
					webView.showSpinner();
					
					webView.getBridge().callInnterWebViewPage(sortHotFileName, false);
					
				}

			});
		}
	}

	/**
	 * Clears the face cache on a new background thread so the dialog's OK handler can call finish
	 * without waiting. Any exception is logged and not rethrown.
	 */
	final void clearWebCache() {
		Log.e("SDK", "call clear cache");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					webView.clearUserFaceCache();
					Log.e("SDK", "success clear cache");
				} catch (Exception e) {
					Log.e("SDK", "fail clear cache:" + ExceptionUtil.stackTraceToString(e));
				}
			}
		};

		new Thread(runnable).start();
	}

	/**
	 * Has the public void name(View) shape of a layout onClick handler; it opens the same exit
	 * confirmation as the back key.
	 */
	public void backPage(View view) {
		showDialog(1);
	}

	public void uploadPhoto(View view) {
		// Hands the photo upload to the bridge without changing the category highlight.
		webView.getBridge().callInnerWebViewPhotoUpload();
	}

	/**
	 * Stores the title first, so browserTitle changes even when the visibility does not.
	 */
	public void setBrowserBackVisible(final boolean visible, final String title) {
		browserTitle = title;
		if (visible) {
			if (browserBackArea.getVisibility() == View.GONE) {
				browserBackArea.setVisibility(View.VISIBLE);
			}
		} else {
			if (browserBackArea.getVisibility() == View.VISIBLE) {
				browserBackArea.setVisibility(View.GONE);
			}
		}
	}
	
	public void backBrowserPage(View v) {
		webView.getBridge().callInnerWebViewCallButtonBack();
	}

	public void onClickNotification(final View view){
		webView.getBridge().callInnterWebViewNotif();
	}
	
	public void onClickSetting(final View view){
		Intent intent = new Intent(getApplicationContext(), UserInfoConfigTopActivity.class);
		intent.putExtra("FROM_ACTIVITY", 12);
		startActivity(intent);
	}
	
	/**
	 * Popular and Hot open their page with false while Feed and My page pass true; openPage passes
	 * false only for popular pages.
	 */
	public void onClickPopular(final View view){
		Log.e("SDK", "ポピュラーボタンタッチ");
		highlightCategory(1);
		webView.showSpinner();
		
		webView.getBridge().callInnterWebViewPage("./popular.html", false);
		
	}
	
	public void onClickHot(final View view){
		Log.e("SDK", "ホットボタンタッチ");
		highlightCategory(2);
		webView.showSpinner();
		
		webView.getBridge().callInnterWebViewPage("./hotuser.html", false);
		
	}
	
	/**
	 * The Upload tab is not highlighted here; highlightCategory(3) happens in onActivityResult
	 * once the gallery returns data. The 1 passed here matches requestCode 1 handled there.
	 */
	public void onClickUpload(final View view){
		Log.e("SDK", "アップロードボタンタッチ");
		String nowPage = webView.getLastAccessUrl();
		webView.getBridge().webviewCallGallaryWithAuth(1, nowPage);
	}
	
	public void onClickFeed(final View view){
		Log.e("SDK", "フィードボタンタッチ");
		highlightCategory(4);
		webView.showSpinner();
		
		webView.getBridge().callInnterWebViewPage("./list-feed.html", true);
		
	}
	
	public void onClickMypage(final View view){
		Log.e("SDK", "マイページボタンタッチ");
		highlightCategory(5);
		webView.showSpinner();
		
		webView.getBridge().callInnterWebViewPage("./profile.html", true);
		
	}
	
	/**
	 * Opens Popular first, then offers the profile-add overlay, which appears only if the user has
	 * not already seen it.
	 */
	public void onClickSkip(final View view){
		webView.showSpinner();
		webView.getBridge().callInnterWebViewPage("./popular.html", false);
		showProfileAddOverlay();
	}
	
	/**
	 * Page values map to 1 Popular, 2 Hot, 3 Upload, 4 Feed and 5 My page. Exactly one button gets
	 * the pink background and the rest get off; any other value leaves all five unchanged.
	 */
	private void highlightCategory(final int page){
		if(page == 1){
			popularButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_pink_pattern);
			hotButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			uploadButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			feedButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			mypageButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
		}else if(page == 2){
			popularButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			hotButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_pink_pattern);
			uploadButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			feedButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			mypageButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
		}else if(page == 3){
			popularButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			hotButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			uploadButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_pink_pattern);
			feedButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			mypageButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
		}else if(page == 4){
			popularButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			hotButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			uploadButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			feedButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_pink_pattern);
			mypageButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
		}else if(page == 5){
			popularButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			hotButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			uploadButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			feedButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_off_pattern);
			mypageButton.setBackgroundResource(R.drawable.magazine_category_bar_middle_pink_pattern);
		}
	}
	/**
	 * アップロードボタンをタッチして、ギャラリーなどから帰って来たときの処理。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		webView.getBridge();
		// For requestCode 1, a cancel is ignored, returned data highlights Upload and goes to the
		// bridge with "./upload.html", and null data shows a load-failure toast. For requestCode
		// 3, the profile registration result, OK hides the footer and opens pickup-user.html.
		// Results 15 and 17 highlight Popular and show an error or cancel toast, and a cancel only
		// highlights Popular. Any other request code is ignored.
		if (requestCode == 1) {

			if (resultCode != Activity.RESULT_CANCELED) {

				if (data != null) {
					//選択ギャラリーに遷移する。
					highlightCategory(3);
					webView.getBridge().callbackFromGallary(data, requestCode, true, "./upload.html");

				} else {

					// 失敗
					Toast.makeText(getApplicationContext(), "画像の読み込みに失敗しました", Toast.LENGTH_LONG).show();
				}
			}

		} else {

			webView.getBridge();
			if (requestCode == 3) {

				if (resultCode == Activity.RESULT_OK) {
					//会員プロフィール登録完了したときの処理。
					setFooterVisible(false);
					webView.getBridge().callInnterWebViewPage("./pickup-user.html", false);
				} else if (resultCode == 15) {
					highlightCategory(1);
					Toast.makeText(getApplicationContext(), "会員プロフィール登録時に問題が発生しました。しばらくしてから再度登録してください。", Toast.LENGTH_LONG).show();
				} else if (resultCode == 17) {
					highlightCategory(1);
					Toast.makeText(getApplicationContext(), "会員プロフィール登録をキャンセルしました", Toast.LENGTH_LONG).show();
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// キャンセルしたときの処理。
					//ポピュラーをハイライト表示する。
					highlightCategory(1);
				}
			}
		}
	}

	/**
	 * Shown at most once; the flag is stored when either button is tapped, not when the overlay
	 * appears. The container is dimmed to alpha 150 of 255. Both buttons log the same analytics
	 * event with OK or CANCEL, set the background to opaque black, hide the container and release
	 * the overlay.
	 */
	public void showProfileAddOverlay() {
		magazinePreferences = new MagazinePreferences(getApplicationContext());
		if (!magazinePreferences.isProfileAddShown()) {
			inflateLayout = (RelativeLayout) findViewById(R.id.inflate_layout);
			inflateLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
			overlayView = LayoutInflater.from(this).inflate(R.layout.magazine_overlay_layout, inflateLayout, true);
			TextView titleText = (TextView) overlayView.findViewById(R.id.layout_text_title);
			TextView messageText = (TextView) overlayView.findViewById(R.id.layout_text_message);
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);
			TextView cautionText = (TextView) overlayView.findViewById(R.id.layout_text_caution);
			TextView buttonText = (TextView) overlayView.findViewById(R.id.layout_text_btn);

			titleText.setText(R.string.magazine_prof_add_title);
			messageText.setText(R.string.magazine_prof_add_body);
			cautionText.setText(R.string.magazine_prof_add_caution);
			buttonText.setText(R.string.dialog_ok);

			RelativeLayout layoutButton = (RelativeLayout) overlayView.findViewById(R.id.layout_btn_magazine);
			layoutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("Button", "OK");
					FlurryAgent.logEvent("Magazine_Member_Regist_Dialog", params);

					magazinePreferences.setProfileAddShown(true);
					inflateLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
					findViewById(R.id.inflate_layout).setVisibility(View.GONE);
					if (overlayView != null) {
						releaseViews(overlayView);
						overlayView = null;
					}

				}

			});

			ImageView closeButton = (ImageView) overlayView.findViewById(R.id.btn_close_magazine);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("Button", "CANCEL");
					FlurryAgent.logEvent("Magazine_Member_Regist_Dialog", params);

					magazinePreferences.setProfileAddShown(true);
					inflateLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
					findViewById(R.id.inflate_layout).setVisibility(View.GONE);
					if (overlayView != null) {
						releaseViews(overlayView);
						overlayView = null;
					}

				}

			});

			findViewById(R.id.inflate_layout).setVisibility(View.VISIBLE);
			// setOnClickListener makes the view clickable even with a null listener, so taps on
			// the dimmed area are consumed instead of reaching the page underneath.
			findViewById(R.id.inflate_layout).setOnClickListener(null);
		}
	}

	/**
	 * Works like the profile-add overlay but with a lighter dim (alpha 50) and no caution line.
	 * Closing resets the container to fully transparent, whereas the other overlays leave it
	 * opaque black while hidden.
	 */
	public void showHelloOverlay() {
		magazinePreferences = new MagazinePreferences(getApplicationContext());
		if (!magazinePreferences.isHelloShown()) {
			inflateLayout = (RelativeLayout) findViewById(R.id.inflate_layout);
			inflateLayout.setBackgroundColor(Color.argb(50, 0, 0, 0));
			overlayView = LayoutInflater.from(this).inflate(R.layout.magazine_overlay_layout, inflateLayout, true);
			TextView titleText = (TextView) overlayView.findViewById(R.id.layout_text_title);
			TextView messageText = (TextView) overlayView.findViewById(R.id.layout_text_message);
			TextView cautionText = (TextView) overlayView.findViewById(R.id.layout_text_caution);
			TextView buttonText = (TextView) overlayView.findViewById(R.id.layout_text_btn);

			titleText.setText(R.string.magazine_hello_title);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			messageText.setGravity(Gravity.CENTER_HORIZONTAL);
			messageText.setText(R.string.magazine_hello_message);
			cautionText.setVisibility(TextView.GONE);
			buttonText.setText(R.string.dialog_ok);

			RelativeLayout layoutButton = (RelativeLayout) overlayView.findViewById(R.id.layout_btn_magazine);
			layoutButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("Button", "OK");
					FlurryAgent.logEvent("Magazine_First_Dialog", params);

					magazinePreferences.setHelloShown(true);
					inflateLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
					findViewById(R.id.inflate_layout).setVisibility(View.GONE);
					if (overlayView != null) {
						releaseViews(overlayView);
						overlayView = null;
					}

				}

			});

			ImageView closeButton = (ImageView) overlayView.findViewById(R.id.btn_close_magazine);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Map<String, String> params = new HashMap<String, String>();
					params.put("Button", "CANCEL");
					FlurryAgent.logEvent("Magazine_First_Dialog", params);

					magazinePreferences.setHelloShown(true);
					inflateLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
					findViewById(R.id.inflate_layout).setVisibility(View.GONE);
					if (overlayView != null) {
						releaseViews(overlayView);
						overlayView = null;
					}

				}

			});

			findViewById(R.id.inflate_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.inflate_layout).setOnClickListener(null);
		}
	}

	/**
	 * Shown every time message 16 arrives, with no stored flag. OK calls the page's
	 * OAuth1_0.callbackAuthConfirm with 1 and close calls it with -1 and also highlights Popular.
	 * Both pass the message type through toScriptArgument, hide the spinner and close the overlay.
	 */
	final void showDialogOverlay(final String type) {
		inflateLayout = (RelativeLayout) findViewById(R.id.inflate_layout);
		inflateLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		overlayView = LayoutInflater.from(this).inflate(R.layout.magazine_overlay_layout, inflateLayout, true);
		TextView titleText = (TextView) overlayView.findViewById(R.id.layout_text_title);
		TextView messageText = (TextView) overlayView.findViewById(R.id.layout_text_message);
		TextView cautionText = (TextView) overlayView.findViewById(R.id.layout_text_caution);
		TextView buttonText = (TextView) overlayView.findViewById(R.id.layout_text_btn);

		titleText.setText(R.string.magazine_dialog_title);
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		messageText.setText(R.string.magazine_dialog_text);
		cautionText.setVisibility(TextView.GONE);
		buttonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		buttonText.setText(R.string.magazine_dialog_btn_text);

		RelativeLayout layoutButton = (RelativeLayout) overlayView.findViewById(R.id.layout_btn_magazine);
		layoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("Button", "OK");
				FlurryAgent.logEvent("Magazine_Not_Member_Dialog", params);

				// OAuthを続けるためのコールバック処理を呼ぶ。
				webView.loadUrl("javascript:OAuth1_0.callbackAuthConfirm(1," + toScriptArgument(type) + ")");
				webView.hiddenSpinner();
				inflateLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
				findViewById(R.id.inflate_layout).setVisibility(View.GONE);
				if (overlayView != null) {
					releaseViews(overlayView);
					overlayView = null;
				}

			}

		});

		ImageView closeButton = (ImageView) overlayView.findViewById(R.id.btn_close_magazine);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("Button", "CANCEL");
				FlurryAgent.logEvent("Magazine_Not_Member_Dialog", params);

				highlightCategory(1);
				// OAuthをキャンセルするためのコールバック処理を呼ぶ。
				webView.loadUrl("javascript:OAuth1_0.callbackAuthConfirm(-1," + toScriptArgument(type) + ")");
				webView.hiddenSpinner();
				inflateLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
				findViewById(R.id.inflate_layout).setVisibility(View.GONE);
				if (overlayView != null) {
					releaseViews(overlayView);
					overlayView = null;
				}

			}

		});

		findViewById(R.id.inflate_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.inflate_layout).setOnClickListener(null);
	}

	/**
	 * Turns a value into a JavaScript argument: null becomes the literal null, an optionally
	 * negative integer such as "-12" stays a bare number, and anything else becomes a quoted,
	 * escaped string. For example, a"b becomes "a\"b", so the text cannot end the surrounding call
	 * early.
	 */
	private static String toScriptArgument(final String value) {
		if (value == null) {
			return "null";
		}
		if (value.matches("-?\\d+")) {
			return value;
		}
		return JSONObject.quote(value);
	}

	/**
	 * Always shown, with a fixed title and message instead of string resources. Both buttons only
	 * log the analytics event and close the overlay.
	 */
	final void showPostCompleteOverlay() {
		inflateLayout = (RelativeLayout) findViewById(R.id.inflate_layout);
		inflateLayout.setBackgroundColor(Color.argb(150, 0, 0, 0));
		overlayView = LayoutInflater.from(this).inflate(R.layout.magazine_overlay_layout, inflateLayout, true);
		TextView titleText = (TextView) overlayView.findViewById(R.id.layout_text_title);
		TextView messageText = (TextView) overlayView.findViewById(R.id.layout_text_message);
		TextView cautionText = (TextView) overlayView.findViewById(R.id.layout_text_caution);
		TextView buttonText = (TextView) overlayView.findViewById(R.id.layout_text_btn);

		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		titleText.setText("＼投稿が完了しました／");
		messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		messageText.setGravity(Gravity.CENTER_HORIZONTAL);
		messageText.setText("投稿したカテゴリの新着に表示されるよ♪\nいっぱい\"かわいいね\"されますように♥");
		cautionText.setVisibility(TextView.GONE);
		buttonText.setText(R.string.dialog_ok);

		RelativeLayout layoutButton = (RelativeLayout) overlayView.findViewById(R.id.layout_btn_magazine);
		layoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("Button", "OK");
				FlurryAgent.logEvent("Magazine_Post_Dialog", params);

				inflateLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
				findViewById(R.id.inflate_layout).setVisibility(View.GONE);
				if (overlayView != null) {
					releaseViews(overlayView);
					overlayView = null;
				}

			}

		});

		ImageView closeButton = (ImageView) overlayView.findViewById(R.id.btn_close_magazine);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Map<String, String> params = new HashMap<String, String>();
				params.put("Button", "CANCEL");
				FlurryAgent.logEvent("Magazine_Post_Dialog", params);

				inflateLayout.setBackgroundColor(Color.argb(255, 0, 0, 0));
				findViewById(R.id.inflate_layout).setVisibility(View.GONE);
				if (overlayView != null) {
					releaseViews(overlayView);
					overlayView = null;
				}

			}

		});

		findViewById(R.id.inflate_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.inflate_layout).setOnClickListener(null);
	}

	/**
	 * Parses the comment settings, keeps the text limit for dialog 2, and fills the editor from
	 * the saved draft or, when the draft is empty, from the URL-decoded default text. Submit
	 * strips newlines, checks the UTF-8 byte count, calls the page callback, clears the draft and
	 * closes. Cancel saves the draft and closes. If the settings JSON fails to parse, nothing is
	 * shown and only a log line is written.
	 */
	public void showTextArea(String jsonText) {

		try {

			final CommentSetting messageJson = JsonParser
					.parseCommentSetting(new JSONObject(jsonText));

			textLimit = messageJson.getTextLimit();
			inflateLayout = (RelativeLayout) findViewById(R.id.inflate_layout);
			inflateLayout.setBackgroundColor(Color.argb(130, 0, 0, 0));
			textAreaView = LayoutInflater.from(this).inflate(R.layout.magazine_textarea_layout, inflateLayout, true);
			EditText editText = (EditText) textAreaView.findViewById(R.id.text_edit);

			magazinePreferences = new MagazinePreferences(getApplicationContext());
			if ("".equals(magazinePreferences.getDraftComment())) {
				String decodedURRL = "";
				try {
					// URLDecoder turns "+" into a space and %XX sequences into bytes, so
					// "hello%20world" is shown as "hello world". If decoding fails, the editor
					// starts empty.
					decodedURRL = URLDecoder.decode(messageJson.getDefaultText(), "utf-8");
				} catch (UnsupportedEncodingException e) {

					Log.e("MagazineLauncherActivity", "showTextAreaLayout:" + ExceptionUtil.stackTraceToString(e));
				}
				editText.setText(decodedURRL);
			} else {
				editText.setText(magazinePreferences.getDraftComment());
			}
			// Hides any open keyboard, then toggles it with SHOW_IMPLICIT so it comes up for the
			// new editor.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 1);

			((EditText) textAreaView.findViewById(R.id.text_edit)).setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus hides the keyboard so it does not stay open after the editor
					// closes.
					if (!hasFocus) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(((EditText) v).getWindowToken(), 0);
					}
				}
			});

			textAreaView.findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText edit = (EditText) textAreaView.findViewById(R.id.text_edit);
					String editText = edit.getText().toString().replace("\n", "");

					byte[] bytes = null;

					try {
						bytes = editText.getBytes("UTF-8");
					} catch (UnsupportedEncodingException e) {

						Log.e("MagazineLauncherActivity", "showTextAreaLayout:" + ExceptionUtil.stackTraceToString(e));
					}
					// A byte limit of 0 means no limit. Bytes are counted in UTF-8: with a limit
					// of 10, "あいう" (9 bytes) passes and "あいうえ" (12 bytes) is rejected.
					if (messageJson.getByteLimit() != 0 && messageJson.getByteLimit() < bytes.length) {
						// removeDialog discards the cached dialog 2 so onCreateDialog rebuilds it
						// with the current textLimit instead of reusing an older message.
						removeDialog(2);
						showDialog(2);
					} else {
						try {
							// URLEncoder escapes quotes and turns spaces into "+", for example "a
							// b'c" becomes "a+b%27c". This keeps the single-quoted argument
							// intact, and the page receives the text still encoded.
							String encodText = URLEncoder.encode(editText, "utf-8");
							webView.loadUrl("javascript:" + messageJson.getCallbackName() + "('" + encodText + "')");

							if (textAreaView != null) {

								magazinePreferences = new MagazinePreferences(getApplicationContext());
								magazinePreferences.clearDraftComment();
								findViewById(R.id.inflate_layout).setVisibility(View.GONE);
								releaseViews(textAreaView);
								textAreaView = null;

							}

						} catch (UnsupportedEncodingException e) {
							Log.e("MagazineLauncherActivity", "showTextAreaLayout:" + ExceptionUtil.stackTraceToString(e));

							Toast.makeText(MagazineLauncherActivity.this, "入力された文字に使用できない文字が含まれています。", Toast.LENGTH_SHORT).show();
							((EditText) textAreaView).setText("");
							e.printStackTrace();
						}
					}
				}
			});

			textAreaView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (textAreaView != null) {

						// Saves the text without newlines as the draft, so reopening the editor
						// shows it instead of the default text.
						String comment = ((EditText) textAreaView.findViewById(R.id.text_edit)).getText().toString().replace("\n", "");
						magazinePreferences = new MagazinePreferences(getApplicationContext());
						magazinePreferences.setDraftComment(comment);
						findViewById(R.id.inflate_layout).setVisibility(View.GONE);
						releaseViews(textAreaView);
						textAreaView = null;

					}
				}
			});

			findViewById(R.id.inflate_layout).setVisibility(View.VISIBLE);
			// 入力欄を選択する。
			textAreaView.findViewById(R.id.text_edit).requestFocus(View.FOCUS_DOWN);
			// Makes the container consume taps outside the editor, as in the overlay methods.
			findViewById(R.id.inflate_layout).setOnClickListener(null);

		} catch (JSONException e) {

			Log.e("MagazineLauncherActivity", "showTextAreaLayout:" + ExceptionUtil.stackTraceToString(e));
		}
	}

	/**
	 * Chooses the highlight by the start of the relative URL: popular.html and list-popular.html
	 * select Popular and open without jumping to top, while hotuser, list-feed and profile select
	 * Hot, Feed and My page. An unmatched URL keeps the current highlight and jumps to top. For
	 * example, "hotuser.html?x=1" highlights Hot and passes true.
	 */
	final void openPage(final String nextUrl) {
		boolean jumpToTop = true;
		if(nextUrl.startsWith("popular.html") || nextUrl.startsWith("list-popular.html")){
			jumpToTop = false;
			highlightCategory(1);
		}else if(nextUrl.startsWith("hotuser.html")){
			highlightCategory(2);
		}else if(nextUrl.startsWith("list-feed.html")){
			highlightCategory(4);
		}else if(nextUrl.startsWith("profile.html")){
			highlightCategory(5);
		}
		
		webView.getBridge().callInnterWebViewPage(nextUrl, jumpToTop);
		
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
			case 1:
				builder.setTitle("確認");
				builder.setMessage("magazineを終了してDECOPICへ戻りますか？");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The cache clear starts on its own thread and may still be running after
						// finish.
						clearWebCache();
						MagazineLauncherActivity.this.finish();
					}
				});
				builder.setNegativeButton("Cancel", null);
				break;
			case 2:
				builder.setTitle("確認");
				builder.setMessage("コメントは" + textLimit + "文字以内で入力してください");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MagazineLauncherActivity.this.dismissDialog(2);
					}
				});
				break;
			case 3:
				builder.setTitle(getString(R.string.dialog_title_error));
				builder.setMessage(getString(R.string.sdcard_error));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				break;
			default:
				break;
		}
		return builder.create();
	}
}

/*
 * Shows a connect control and a logout control for six social services, and stores each service's
 * connection flag in SnsStatusStore. onCreate opens the database and builds one manager per
 * service from app settings. It then calls startLoginCheck, which binds every button and starts a
 * background check of each manager's login state. That check, and every login or logout callback,
 * swap the paired views; only the callbacks write the new flag to the store. A Melvoza login
 * relaxes the main thread's StrictMode policy after saving the old one, and the login callbacks
 * and onResume put the saved policy back.
 */
package apps.android.dita.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import apps.android.common.util.ExceptionUtil;
import apps.android.common.util.NetworkUtil;
import apps.android.dita.common.AppConfigLoader;
import apps.android.dita.common.DatabaseHelper;
import apps.android.dita.common.NetworkErrorDialog;
import apps.android.dita.data.SnsStatusStore;
import apps.android.dita.data.api.ApiClient;

import com.cf.facebook.core.FacebookLoginListener;
import com.cf.facebook.core.FacebookLogoutListener;
import com.cf.facebook.core.FacebookManager;
import com.cf.mixi.core.MixiDisplayError;
import com.cf.mixi.core.MixiError;
import com.cf.mixi.core.MixiLoginListener;
import com.cf.mixi.android.MixiManager;
import com.cf.renren.core.RennManager;
import com.cf.sso.core.SsoHelper;
import com.cf.twitter.core.TwitterAuthError;
import com.cf.twitter.core.TwitterException;
import com.cf.twitter.core.TwitterLoginListener;
import com.cf.twitter.android.TwitterManager;
import com.cf.weibo.core.WeiboDialogError;
import com.cf.weibo.core.WeiboException;
import com.cf.weibo.core.WeiboLoginListener;
import com.cf.weibo.android.WeiboManager;
import com.privinex.decopic.R;
import com.facebook.Session;
import com.facebook.SessionState;
import com.renn.rennsdk.RennClient;

import java.util.HashMap;

import jp.melvoza.amebasp.common.android.oauth.MelvozaMaintenanceListener;
import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;

/**
 * Each service has a pair of views, for example TWconnect and TWlogout. Every handler below sets
 * one view of a pair to VISIBLE and the other to GONE, so exactly one control of the pair shows
 * after it runs.
 */
public class SnsSettingActivity extends DitaCommonActivity {

	/**
	 * Handle from DatabaseHelper, shared with snsStatusStore. onDestroy closes it, so no store
	 * write may happen after that.
	 */
	private SQLiteDatabase database;
	/**
	 * Written only by the login and logout callbacks of this screen, never by the background
	 * status check.
	 */
	SnsStatusStore snsStatusStore;
	FacebookManager facebookManager;
	MixiManager mixiManager;
	TwitterManager twitterManager;
	/**
	 * Gets this activity's onActivityResult, onResume and onPause calls.
	 */
	private SsoHelper ssoHelper;
	RennManager rennManager;
	WeiboManager weiboManager;
	/**
	 * The logout tap replaces this instance, so later status checks and logins use the new
	 * manager.
	 */
	MelvozaOAuthManager melvozaOAuth;
	/**
	 * The thread policy in force before the Melvoza login first relaxed StrictMode. It stays null
	 * until then, so the restore points below do nothing before the first Melvoza login tap.
	 */
	StrictMode.ThreadPolicy savedThreadPolicy = null;
	/**
	 * Each login tap shows this dialog when no network is available. Logout taps run without that
	 * check.
	 */
	NetworkErrorDialog networkErrorDialog;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_sns_setting);

		apiClient = new ApiClient(getApplicationContext());
		networkErrorDialog = new NetworkErrorDialog(this, 1, this);

		// DB関連
		DatabaseHelper helper = DatabaseHelper.getInstance(this);
		// The database handle is requested under this class's name and closed in onDestroy.
		database = helper.getDatabase(SnsSettingActivity.class.toString());

		// 連携状態取得用
		snsStatusStore = new SnsStatusStore(database);

		// Facebook
		facebookManager = new FacebookManager();
		ssoHelper = new SsoHelper(this);

		// RenRen
		rennManager = new RennManager(this);

		// Mixi
		mixiManager = MixiManager.getInstance();
		// Each service's settings come from AppConfigLoader under a fixed index passed as it
		// stands. A key missing from the map reaches setAppInfo as null, since HashMap.get returns
		// null for absent keys.
		HashMap<String, String> mixiAppConfig = AppConfigLoader.load(this, 2);
		mixiManager.setAppInfo(
				mixiAppConfig.get("appId"),
				mixiAppConfig.get("appName"),
				mixiAppConfig.get("consumerKey"),
				mixiAppConfig.get("consumerSecret"));
		mixiManager.setActivity(this);

		// twitter
		HashMap<String, String> twitterAppConfig = AppConfigLoader.load(this, 3);
		// The singleton gets its activity before its app info here. The login tap repeats this
		// setup after logging out.
		twitterManager = TwitterManager.getInstance();
		twitterManager.setActivity(this);
		twitterManager.setAppInfo(
				twitterAppConfig.get("appId"),
				twitterAppConfig.get("appName"),
				twitterAppConfig.get("consumerKey"),
				twitterAppConfig.get("consumerSecret"),
				twitterAppConfig.get("twitPicAPIKey"));
		
		// melvoza
		melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(this);

		// Weibo
		weiboManager = WeiboManager.getInstance();
		HashMap<String, String> weiboAppConfig = AppConfigLoader.load(this, 5);
		weiboManager.setAppInfo(
				weiboAppConfig.get("appId"),
				weiboAppConfig.get("appName"),
				weiboAppConfig.get("consumerKey"),
				weiboAppConfig.get("consumerSecret"));
		weiboManager.setActivity(this);

		// Must run after every manager field is set, because both the button bindings and the
		// checker thread read these fields.
		startLoginCheck();
	}

	/**
	 * Results go to the SSO helper first and then to the current Facebook Session. With no active
	 * session, only the helper sees them.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Facebook
		ssoHelper.onActivityResult(this, requestCode, resultCode, data);
		Session session = com.facebook.Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Puts back the policy saved before the Melvoza login. This covers the case where the
			// activity was left while the login still held the permitAll policy. It runs on every
			// resume once a policy has been saved.
			if (savedThreadPolicy != null) {
				StrictMode.setThreadPolicy(savedThreadPolicy);
			}
		}
		ssoHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ssoHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseViews(findViewById(R.id.root));
		// Closes the handle opened in onCreate. It stays open while the screen is stopped, since a
		// login finished on another screen (Melvoza) still writes the status.
		database.close();
	}

	/**
	 * Buttons are bound on the calling thread before the check starts. A tap is therefore handled
	 * even while the check thread is still asking the managers.
	 */
	private void startLoginCheck() {
		bindLoginButtons();
		new Thread(loginStatusChecker).start();
	}

	/**
	 * Runs on its own thread and asks the six managers in turn whether they are signed in. For
	 * each yes, it posts a view swap to handler, because views may only be changed on the main
	 * thread. It only moves pairs to the logged-in state and never writes the store, so a service
	 * that is not signed in keeps whatever visibility the layout gives it. Mixi counts as signed
	 * in only when it is both authenticated and holds user info.
	 */
	private Runnable loginStatusChecker = new Runnable() {
		@Override
		public void run() {
			if (facebookManager.isLoggedIn(SnsSettingActivity.this)) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A post can run after the user has left the screen. A finishing activity
						// is left untouched here and in each post below.
						if (isFinishing()) {
							return;
						}
						findViewById(R.id.FBconnect).setVisibility(View.GONE);
						findViewById(R.id.FBlogout).setVisibility(View.VISIBLE);
					}
				});
			}
			if (mixiManager.isAuthenticated() && mixiManager.hasUserInfo()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						findViewById(R.id.MIXIconnect).setVisibility(View.GONE);
						findViewById(R.id.MIXIlogout).setVisibility(View.VISIBLE);
					}
				});
			}
			if (twitterManager.isLoggedIn()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						findViewById(R.id.TWconnect).setVisibility(View.GONE);
						findViewById(R.id.TWlogout).setVisibility(View.VISIBLE);
					}
				});
			}
			if(melvozaOAuth.isAvailableOAuthToken())
			{
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						findViewById(R.id.ABconnect).setVisibility(View.GONE);
						findViewById(R.id.ABlogout).setVisibility(View.VISIBLE);
						
					}
				});
			}
			if (rennManager.isLoggedIn()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						findViewById(R.id.RRconnect).setVisibility(View.GONE);
						findViewById(R.id.RRlogout).setVisibility(View.VISIBLE);
					}
				});
			}
			if (weiboManager.isLoggedIn()) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (isFinishing()) {
							return;
						}
						findViewById(R.id.WBconnect).setVisibility(View.GONE);
						findViewById(R.id.WBlogout).setVisibility(View.VISIBLE);
					}
				});
			}
		}
	};
	/**
	 * Created while the activity is built on the main thread, so posts run on that thread. It
	 * exists before onCreate starts the checker.
	 */
	Handler handler = new Handler();

	/**
	 * Sets listeners for six login taps and six logout taps. Login success callbacks return early
	 * when the activity is finishing, so in that case neither the views nor the stored flag
	 * change.
	 */
	public void bindLoginButtons() {
		findViewById(R.id.TWLoginImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtil.isNetworkAvailable(SnsSettingActivity.this)) {
							networkErrorDialog.show();
						} else {
							// Ends any earlier session, fetches the singleton again and applies
							// the same settings as onCreate, then starts a new login.
							twitterManager.logout();
							twitterManager = TwitterManager.getInstance();
							HashMap<String, String> twitterAppConfig = AppConfigLoader
									.load(SnsSettingActivity.this, 3);
							twitterManager.setAppInfo(
									twitterAppConfig.get("appId"),
									twitterAppConfig.get("appName"),
									twitterAppConfig.get("consumerKey"),
									twitterAppConfig.get("consumerSecret"),
									twitterAppConfig.get("twitPicAPIKey"));
							twitterManager.setActivity( SnsSettingActivity.this );
							twitterManager.login(SnsSettingActivity.this, new TwitterLoginListener() {

								// Cancel and both error callbacks leave the views and the stored
								// flag as they were.
								@Override
								public void onCancel() {
								}

								@Override
								public void onAuthError( TwitterAuthError error ) {
								}

								@Override
								public void onError( TwitterException exception ) {
								}

								@Override
								public void onSuccess(Bundle values) {
									if(isFinishing()) return;
									findViewById(R.id.TWconnect).setVisibility(View.GONE);
									findViewById(R.id.TWlogout).setVisibility(View.VISIBLE);
									snsStatusStore.setTwitterConnected(true);
								}
							} );
						}
					}
				});
		findViewById(R.id.FBLoginImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtil.isNetworkAvailable(SnsSettingActivity.this)) {
							networkErrorDialog.show();
						} else {
							facebookManager.login(SnsSettingActivity.this, new FacebookLoginListener() {

								// Any state change reported here counts as a finished login. The
								// views swap, the store is marked connected, and postLogin runs
								// for this activity.
								@Override
								public void onStateChanged(Session session, SessionState state) {
									if(isFinishing()) return;
									findViewById(R.id.FBconnect).setVisibility(View.GONE);
									findViewById(R.id.FBlogout).setVisibility(View.VISIBLE);
									snsStatusStore.setFacebookConnected(true);
									facebookManager.postLogin(SnsSettingActivity.this);
								}

								@Override
								public void onStateError(Session session, SessionState state, Exception exception) {
									// An error arriving without an exception is ignored. Otherwise
									// only its stack trace is printed, and the screen does not
									// change.
									if(exception == null) return;
									exception.printStackTrace();
								}
							});
						}
					}
				});

		findViewById(R.id.ABLoginImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtil.isNetworkAvailable(SnsSettingActivity.this)) {
							networkErrorDialog.show();
						} else {
							// Allow network access on the main thread while the Melvoza login runs
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
								// Saves only the first policy seen. A second tap would otherwise
								// read the permitAll policy set just below and save that in place
								// of the original.
								if(savedThreadPolicy == null){
									savedThreadPolicy = StrictMode.getThreadPolicy();
								}
								StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());

							}

							melvozaOAuth.login(new MelvozaMaintenanceListener<Void>(SnsSettingActivity.this) {
								@Override
								public void onSuccess(Void results) {
									// The saved policy is put back before the isFinishing check,
									// so it is restored even when the screen is closing.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										if (savedThreadPolicy != null) {
											StrictMode.setThreadPolicy(savedThreadPolicy);
										}
									}
									if(isFinishing()) return;
									findViewById(R.id.ABconnect).setVisibility(View.GONE);
									findViewById(R.id.ABlogout).setVisibility(View.VISIBLE);
									snsStatusStore.setMelvozaConnected(true);
								}

								@SuppressLint("NewApi")
								@Override
								public void onFailure(Throwable e) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
										if (savedThreadPolicy != null) {
											StrictMode.setThreadPolicy(savedThreadPolicy);
										}
									}
									// Once the policy is restored, the base listener handles the
									// failure. The views keep showing the connect control.
									super.onFailure(e);
								}


							});

						}
					}
				});

		findViewById(R.id.MIXILoginImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtil.isNetworkAvailable(SnsSettingActivity.this)) {
							networkErrorDialog.show();
						} else {
							// The string resource is passed to the login as it stands. Errors,
							// cancel and display errors are only logged at debug level, and the
							// screen does not change.
							mixiManager.login(SnsSettingActivity.this, getString(R.string.mixi_use_function), new MixiLoginListener() {
								@Override
								public void onSuccess(Bundle values) {
									if(isFinishing()) return;
									findViewById(R.id.MIXIconnect).setVisibility(View.GONE);
									findViewById(R.id.MIXIlogout).setVisibility(View.VISIBLE);
									snsStatusStore.setMixiConnected(true);
								}

								@Override
								public void onError(MixiError error) {
									Log.d("mixi connect returned", "error");
								}

								@Override
								public void onCancel() {
									Log.d("mixi connect returned", "cancel");
								}

								@Override
								public void onDisplayError(MixiDisplayError error) {
									Log.d("mixi connect returned", "display error");
								}
							});
						}
					}
				});
		findViewById(R.id.RRLoginImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtil.isNetworkAvailable(SnsSettingActivity.this)) {
							networkErrorDialog.show();
						} else {
							// An SQLException from the login is logged with its stack trace,
							// leaving the views and the store unchanged. A cancelled login also
							// changes nothing.
							try {
								rennManager.login(new RennClient.LoginListener() {
									@Override
									public void onLoginSuccess() {
										if(isFinishing()) return;
										findViewById(R.id.RRconnect).setVisibility(View.GONE);
										findViewById(R.id.RRlogout).setVisibility(View.VISIBLE);
										snsStatusStore.setRennConnected(true);
									}

									@Override
									public void onLoginCanceled() {
									}
								});
							} catch (SQLException e) {
								Log.e(SnsSettingActivity.class.getSimpleName(), "setButtonListener:" + ExceptionUtil.stackTraceToString(e));
							}
						}
					}
				});
		findViewById(R.id.WBLoginImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!NetworkUtil.isNetworkAvailable(SnsSettingActivity.this)) {
							networkErrorDialog.show();
						} else {
							// Same reset as the Twitter tap: log out, fetch the singleton again,
							// apply the settings, set the activity, then log in.
							weiboManager.logout();
							weiboManager = WeiboManager.getInstance();
							HashMap<String, String> weiboAppConfig = AppConfigLoader
									.load(SnsSettingActivity.this, 5);
							weiboManager.setAppInfo(
									weiboAppConfig.get("appId"),
									weiboAppConfig.get("appName"),
									weiboAppConfig.get("consumerKey"),
									weiboAppConfig.get("consumerSecret"));
							weiboManager.setActivity(SnsSettingActivity.this);

							weiboManager.login(SnsSettingActivity.this, new WeiboLoginListener() {

								// Cancel, dialog errors and other errors leave the views and the
								// stored flag unchanged.
								@Override
								public void onCancel() {

								}

								@Override
								public void onDialogError( WeiboDialogError error ) {
								}

								@Override
								public void onError( WeiboException exception ) {
								}

								@Override
								public void onSuccess(Bundle values) {
									if(isFinishing()) return;
									findViewById(R.id.WBconnect).setVisibility(View.GONE);
									findViewById(R.id.WBlogout).setVisibility(View.VISIBLE);
									snsStatusStore.setWeiboConnected(true);
								}

							} );
						}
					}
				});
		findViewById(R.id.TWLogoutImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The manager is logged out even when the activity is finishing; only the
						// view swap and the store write are skipped then. Weibo and Mixi logouts
						// below follow the same order.
						twitterManager.logout();
						if(isFinishing()) return;
						findViewById(R.id.TWconnect).setVisibility(View.VISIBLE);
						findViewById(R.id.TWlogout).setVisibility(View.GONE);
						snsStatusStore.setTwitterConnected(false);
					}
				});
		findViewById(R.id.FBLogoutImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout completes through this listener. The views and flag change only
						// when onStateChanged fires, and onStateError changes nothing, so the
						// logout control stays visible.
						facebookManager.logout(SnsSettingActivity.this, new FacebookLogoutListener() {

							@Override
							public void onStateChanged(Session session, SessionState state) {
								if(isFinishing()) return;
								findViewById(R.id.FBconnect).setVisibility(View.VISIBLE);
								findViewById(R.id.FBlogout).setVisibility(View.GONE);
								snsStatusStore.setFacebookConnected(false);
							}

							@Override
							public void onStateError(Session session, SessionState state, Exception exception) {
							}
						});
					}
				});
		findViewById(R.id.MIXILogoutImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						mixiManager.logout();
						if(isFinishing()) return;
						findViewById(R.id.MIXIconnect).setVisibility(View.VISIBLE);
						findViewById(R.id.MIXIlogout).setVisibility(View.GONE);
						snsStatusStore.setMixiConnected(false);
					}
				});
		findViewById(R.id.ABLogoutImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new Melvoza manager is built for each logout tap, and it replaces the
						// field used by the status check.
						melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(SnsSettingActivity.this);
						// The views and flag change only on success. A failure goes to the base
						// listener and the screen keeps showing the logout control.
						melvozaOAuth.logout(new MelvozaMaintenanceListener<Void>(SnsSettingActivity.this) {
							@Override
							public void onSuccess(Void results)
							{
								if(isFinishing()) return;
								findViewById(R.id.ABconnect).setVisibility(View.VISIBLE);
								findViewById(R.id.ABlogout).setVisibility(View.GONE);
								snsStatusStore.setMelvozaConnected(false);


							}

							@Override
							public void onFailure(Throwable e)
							{
								super.onFailure(e);
							}
						});

					}
				});
		findViewById(R.id.RRLogoutImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Logout and the view update share one try block, so an SQLException from
						// logout skips both the view swap and the store write.
						try {
							rennManager.logout();
							if(isFinishing()) return;
							findViewById(R.id.RRconnect).setVisibility(View.VISIBLE);
							findViewById(R.id.RRlogout).setVisibility(View.GONE);
							snsStatusStore.setRennConnected(false);
						} catch (SQLException e) {
							Log.e(SnsSettingActivity.class.getSimpleName(), "setButtonListener:" + ExceptionUtil.stackTraceToString(e));
						}
					}
				});
		findViewById(R.id.WBLogoutImg).setOnClickListener(
				new ImageView.OnClickListener() {
					@Override
					public void onClick(View v) {
						weiboManager.logout();
						if(isFinishing()) return;
						findViewById(R.id.WBconnect).setVisibility(View.VISIBLE);
						findViewById(R.id.WBlogout).setVisibility(View.GONE);
						snsStatusStore.setWeiboConnected(false);
					}
				});
	}
	
	/**
	 * 戻るボタン 
	 * @param v
	 */
	public void backPage(View v) {
		finish();
	}

	/**
	 * Pattern 1 only closes this screen. Pattern 3 starts MainActivity and then closes this
	 * screen. Any other pattern does nothing, and the two checks are independent.
	 */
	@Override
	protected void onDialogButtonClick(int pattern)
	{
		// Built for every pattern but used only when the pattern is 3.
		Intent intent = new Intent();

        if (pattern == 1) {
			finish();
		}
		if (pattern == 3) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			startActivity(intent);
			finish();
		}
	}
}

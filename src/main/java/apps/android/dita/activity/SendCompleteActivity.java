/*
 * Shows the progress and outcome of sending one saved photo. It uploads the image through linno,
 * passes the returned link to non-member SMS and mail recipients, and posts the photo to each
 * social service checked on the previous screen. onCreate reads those choices from the intent and
 * starts a thread for each chosen service, plus two more for the media-store lookup and the
 * upload. It also starts one daemon timer per bar, which adds 10 each second up to 90. The send
 * threads report back through sendResult, the three Handlers, the linno listener or the SMS
 * broadcast receiver, which set the bars, failure marks and retry rows. Each finished service code
 * goes into completedServices; when it matches selectedServices the summary runs, and leaving the
 * screen makes late results and the blog chain stop.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import apps.android.common.util.HttpUtil;
import apps.android.dita.R;
import apps.android.dita.application.DitaApplication;
import apps.android.dita.common.ApiResponse;
import apps.android.dita.common.AppConfigLoader;
import apps.android.dita.data.InviteCodeLoader;
import apps.android.dita.data.SentPhotoStore;
import apps.android.dita.data.ShareRecorder;
import apps.android.dita.data.store.AppSettings;
import apps.android.dita.data.pref.FileStore;
import apps.android.dita.data.pref.LaunchCounter;
import apps.android.dita.model.AppConfig;
import apps.android.dita.model.SessionInfo;

import com.cf.linno.android.LinnoListener;
import com.cf.linno.android.LinnoNotifier;
import com.cf.linno.android.LinnoService;
import com.cf.linno.android.LinnoUploader;
import com.cf.linno.android.LinnoUtil;
import com.cf.mixi.android.MixiManager;
import com.cf.sns.client.SnsClientA;
import com.cf.sns.client.SnsClientB;
import com.cf.twitter.android.TwitterManager;
import com.cf.weibo.android.WeiboAuth;
import com.cf.weibo.android.WeiboManager;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.core.platform.blog.MelvozaPlatformBlogClient;
import jp.melvoza.amebasp.core.platform.blog.PostEntryResult;
import jp.melvoza.amebasp.core.platform.blog.ThemeDto;
import jp.melvoza.amebasp.core.platform.image.MelvozaPlatformImageClient;
import jp.melvoza.amebasp.core.platform.image.RegistImageResult;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 送信完了レポート画面クラス
 * 処理概要
 * 送信の進捗やエラー発生を表示します。
 * エラーが発生した場合はユーザに再実行を促します。
 */
public class SendCompleteActivity extends DitaCommonActivity{
	/**
	 * Progress of the Melvoza blog chain on a 0 to 100 scale: 40 after the theme list, 70 after
	 * the image is registered and 100 from the result, with AbTickTask adding 10 a second in
	 * between up to 90.
	 */
	int photoProgress; //アメーバ投稿の進捗
	/**
	 * friendProgress through wbProgress share the 0 to 100 scale set as every bar's max in
	 * onCreate. A tick task moves each one while the matching SendDone flag is false, and a
	 * success result sets its bar to 100.
	 */
	int friendProgress;
	int mixiProgress;
	int fbProgress;
	int twProgress;
	int rrProgress;
	int wbProgress;
	/**
	 * Set to 10 when the not-member send starts and to 100 when it finishes; no tick task in this
	 * class moves it.
	 */
	int notMemberProgress;
	/**
	 * One daemon Timer per bar, created and scheduled in onCreate and cancelled in onDestroy so
	 * the tick tasks stop writing to the views of a closing screen.
	 */
	private Timer friendTimer;
	private Timer fbTimer;
	private Timer twTimer;
	private Timer mixiTimer;
	private Timer rrTimer;
	private Timer wbTimer;
	private Timer abTimer;
	Timer extraTimer;
	/**
	 * These linno objects are taken in onCreate and released in onDestroy.
	 */
	private LinnoService linnoService;
	LinnoUploader linnoUploader; //送信実行クラス
	private LinnoListener linnoListener;
	static FileStore fileStore;          //ファイル保存
	LinnoNotifier linnoNotifier;
	/**
	 * Comma-separated phone numbers; dashes are stripped before sending, and null or empty means
	 * no SMS.
	 */
	String smsRecipients; //写真送信先SMS
	/**
	 * When non-empty the upload counts as a share to a member: uploadPhoto shows the friend bar
	 * and SendStatusListener posts the send-photo log.
	 */
	String shareUserId;
	/**
	 * Comma-separated addresses put as they are into one mailto link; used only when smsRecipients
	 * is null or empty.
	 */
	String mailRecipients;//写真送信先MAIL
	/**
	 * Comma-separated ids that ShareRecorder records on each SMS or mail send.
	 */
	private String notMemberIds;   //非会員ID
	String extraData;
	/**
	 * Built by SendStatusListener from the template, the comment and the uploaded photo's URL, so
	 * it is null until an upload succeeds; SMS and mail both send it.
	 */
	String messageBody;    //SMS・メール本文
	/**
	 * Number whose SMS is in flight; SmsSentReceiver adds it to pendingRecipients when the result
	 * code is not RESULT_OK.
	 */
	String currentRecipient; //送信中のSMS送信先
	Bitmap thumbnail;

	private static AppSettings appSettings; //アプリ設定

	/**
	 * Service codes as strings: "1" Facebook, "2" Twitter, "3" mixi, "4" renren, "5" weibo, "6"
	 * the Melvoza blog. onCreate fills selectedServices from the checked flags, and ResultHandler
	 * adds to completedServices as each result, success or failure, arrives.
	 */
	TreeSet selectedServices;
	TreeSet completedServices;
	/**
	 * Read from the launching intent; a false flag keeps that service's row hidden and its thread
	 * unstarted.
	 */
	boolean fbChecked = false;
	boolean twChecked = false;
	boolean mixiChecked = false;
	boolean abChecked = false;  //アメーバ
	boolean rrChecked = false;  //人人
	boolean wbChecked = false;  //微博
	/**
	 * Set by ToastHandler when the upload failed and there are SMS or mail recipients, so the
	 * not-member retry uploads again instead of sending a body that was never built.
	 */
	boolean retryFriendFlag;
	/**
	 * A true SendDone flag freezes its bar's tick. The send tasks, or MainHandler case 1 for the
	 * upload, clear it, and the result paths set it.
	 */
	boolean friendSendDone = false;
	boolean fbSendDone = false;
	boolean twSendDone = false;
	boolean mixiSendDone = false;
	boolean rrSendDone = false;
	boolean wbSendDone = false;
	/**
	 * Stores the launch count; -1 means the rating dialog was accepted and counting has stopped.
	 */
	static LaunchCounter launchCounter; //アプリ起動回数保存クラス
	int launchCount;                 //アプリ起動回数
	String emoji;                    //絵文字
	String comment;                  //送信時のコメント
	Map flurryParams = new HashMap();//flurryパラメータ
	int resultCount;
	boolean needsConfirm;

	/**
	 * Set once sendByMessageOrMail has run, so retryNotMember resends only the pending numbers
	 * after a failed SMS round.
	 */
	private boolean sendStarted;

	//toast
	Toast toastSending;
	Toast toastSent;
	Toast toastFailed;
	Toast toastRetry;
	Toast toastCancel;
	Toast toastDone;
	Toast toastLimit;
	Toast toastNoNetwork;

	//各SNS接続用
	DitaApplication ditaApp;    //グローバルアプリ
	MixiManager mixiSession;
	com.facebook.android.e facebookSession;
	TwitterManager twitterSession;
	WeiboAuth weiboAuth;
	com.renren.api.connect.android.e renrenSession;
	WeiboManager weiboSession;

	private MelvozaOAuthManager melvozaOAuth;
	SnsClientA snsClientA;
	SnsClientB snsClientB;
	/**
	 * Each task holds this activity. onCreate and the retry methods wrap them in new Threads, so
	 * the same task object can run again after a failure.
	 */
	private Runnable friendLoadRunnable = new FriendLoadTask(this);
	private Runnable friendRetryRunnable = new FriendRetryTask(this);
	private Runnable mixiTask = new MixiTask(this);//mixi
	private Runnable fbTask = new FbTask(this);//Facebook
	private Runnable twTask = new TwTask(this);//Twitter
	private Runnable abTask = new AbTask(this);//アメーバ
	/**
	 * WbTask extends Thread, but it is passed to new Thread(...) as a Runnable, because a Thread
	 * object can be started only once and a retry has to run it again.
	 */
	public Thread wbThread = new WbTask(this);//微博
	public Runnable rrTask = new RrTask(this);//人人

	/**
	 * Field initializers run while the activity is constructed on the main thread, so these
	 * Handlers bind to the main looper and their handleMessage may change views.
	 */
	Handler mainHandler = new MainHandler(this);
	Runnable idleRunnable = new IdleRunnable(this);
	Handler resultHandler = new ResultHandler(this);
	Handler toastHandler = new ToastHandler(this);

	/**
	 * Parsed from the stored AppConfig in onCreate. A value that fails to parse leaves itself and
	 * every value parsed after it null.
	 */
	Integer statValue1;
	Integer statValue2;
	Integer statValue3;
	Integer statValue4;
	Integer statValue5;
	boolean oauthAvailable = false; //mixi
	private boolean weiboAvailable = false;//微博
	private boolean melvozaTokenAvailable = false;//アメーバ
	/**
	 * Numbers whose SMS failed in the current round; retryNotMember sends only these and starts a
	 * fresh list.
	 */
	List pendingRecipients = new ArrayList();
	/**
	 * Set when uploadPhoto finds the image on the SMS or mail path.
	 */
	boolean photoFound;                     //写真が見つかった場合true

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     // スリープさせない為の処理
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.send_complete);

        // The static helpers are replaced on each onCreate; RatingPositiveListener reaches
        // launchCounter through the static field.
        appSettings = new AppSettings(getApplicationContext());
        fileStore = new FileStore(getApplicationContext());
        launchCounter = new LaunchCounter(getApplicationContext());
        // A stored -1 skips counting. Otherwise each onCreate adds one, and the rating dialog
        // shows only when the count lands exactly on 5: a stored 4 becomes 5 and shows it, while a
        // stored 5 becomes 6 and does not.
        launchCount = launchCounter.getCount();
        if (launchCount != -1){
        	launchCount++;
        	if (launchCount == 5){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);//AlertDialogを生成
                builder.setTitle(R.string.rating_dialog_title);
                builder.setMessage(R.string.rating_dialog_body);

                builder.setPositiveButton(getString(R.string.yes), new RatingPositiveListener(this));

                builder.setNegativeButton(getString(R.string.no), new RatingNegativeListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();

        	}
        	// The new count is saved whether or not the dialog showed, so declining leaves it past
        	// 5 and the dialog does not come back.
        	launchCounter.setCount(launchCount);
        }
        //call back

        linnoListener = new SendStatusListener(this);
        // The listener is set before the upload thread starts further down, so the upload result
        // reaches SendStatusListener.
        linno.setListener(linnoListener);
        linnoService = linno.getService();
        linnoUploader = linno.getUploader();
        linnoNotifier = linno.getNotifier();
        Intent intent = getIntent();
        // Extras chosen on the previous screen; a missing string extra is null and a missing flag
        // is false.
        shareUserId = intent.getStringExtra("SHARE_USER_ID");
        smsRecipients = intent.getStringExtra("SMS_SEND_LIST");
        mailRecipients = intent.getStringExtra("MAIL_SEND_LIST");
        notMemberIds = intent.getStringExtra("NOT_MEMBER_ID_LIST");
        comment = intent.getStringExtra("COMMENT");
        emoji = intent.getStringExtra("EMOJI");
        fbChecked = intent.getBooleanExtra("FB_CHECKED",false);
        twChecked = intent.getBooleanExtra("TW_CHECKED",false);
        mixiChecked = intent.getBooleanExtra("MIXI_CHECKED",false);
        abChecked = intent.getBooleanExtra("AB_CHECKED", false); //アメーバ
        rrChecked = intent.getBooleanExtra("RR_CHECKED", false); //人人
        wbChecked = intent.getBooleanExtra("WB_CHECKED", false); //微博
        this.mixiSession = MixiManager.getInstance();
        // Each manager gets appId, appName, consumerKey and consumerSecret from the map loaded for
        // it; Twitter also gets twitPicAPIKey.
        HashMap config = AppConfigLoader.load(this, 2);
        mixiSession.setAppInfo((String) config.get("appId"), (String) config.get("appName"), (String) config.get("consumerKey"), (String) config.get("consumerSecret"));
        mixiSession.setContext(this);

        // Computed once here. MixiTask and its retries read this value, so a login made later is
        // not seen until the screen is opened again.
        oauthAvailable = this.mixiSession.isLoggedIn() || this.mixiSession.hasToken();
        //Twitter 接続系
        this.twitterSession = TwitterManager.getInstance();
        config = AppConfigLoader.load(this, 3);
        twitterSession.setAppInfo((String) config.get("appId"), (String) config.get("appName"), (String) config.get("consumerKey"), (String) config.get("consumerSecret"), (String) config.get("twitPicAPIKey"));
        twitterSession.setContext(this);

        //Facebook 接続系
        facebookSession = com.facebook.android.e.a();
        facebookSession.d(getString(R.string.facebook_appid));

        //アメーバ接続系
        melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(this);
        // Checked once; AbTask reports a failure at once when this is false.
        melvozaTokenAvailable = melvozaOAuth.isAvailableOAuthToken();
        //人人絡み

        renrenSession = new com.renren.api.connect.android.e(getString(R.string.renren_Apikey));//人人用APIKEY
        renrenSession.a(getApplicationContext());

        weiboSession = WeiboManager.getInstance();
        config = AppConfigLoader.load(this, 5);
        weiboSession.setAppInfo((String) config.get("appId"), (String) config.get("appName"), (String) config.get("consumerKey"), (String) config.get("consumerSecret"));
        weiboSession.setContext(this);

        // Read once; WbTask posts only when this was true at creation.
        weiboAvailable = weiboSession.isLoggedIn();

        // The toasts are built once so handlers and receivers can show them later; onDestroy nulls
        // them.
        toastSending = Toast.makeText(this, getString(R.string.progress_update_sending), Toast.LENGTH_LONG);
        toastSent = Toast.makeText(this, getString(R.string.progress_update_sent), Toast.LENGTH_LONG);
        toastFailed = Toast.makeText(this, getString(R.string.progress_update_failed), Toast.LENGTH_LONG);
        toastRetry = Toast.makeText(this,getString(R.string.progress_update_retry), Toast.LENGTH_LONG);
        toastCancel = Toast.makeText(this,getString(R.string.progress_update_cancel), Toast.LENGTH_LONG);
        toastDone = Toast.makeText(this,getString(R.string.progress_update_done), Toast.LENGTH_LONG);
        toastLimit = Toast.makeText(this,getString(R.string.home_limit_over), Toast.LENGTH_LONG);
        toastNoNetwork = Toast.makeText(this,getString(R.string.no_network), Toast.LENGTH_LONG);



        ditaApp = (DitaApplication) this.getApplication();
        // When linno is available, the advertisement shows only on Japanese devices.
        // Otherwise the rating banner replaces it while AppSettings.shouldShowRating() holds.
        if(linno.isAvailable()) {
            if("ja".equals(LinnoUtil.getDeviceLanguage(getApplicationContext()))) {
            	findViewById(R.id.send_completed_advertisement_container).setVisibility(View.VISIBLE);
            	findViewById(R.id.send_completed_advertisement).setVisibility(View.VISIBLE);

            }

        } else {
            if(AppSettings.shouldShowRating()) {
            	findViewById(R.id.send_completed_advertisement_rating).setVisibility(View.VISIBLE);
            } else {
            	findViewById(R.id.send_completed_advertisement_container).setVisibility(View.VISIBLE);
            	findViewById(R.id.send_completed_advertisement).setVisibility(View.VISIBLE);
            }
        }

        // Every bar gets max 100, the scale that tick and the result handlers use.
        ProgressBar progress = (ProgressBar)findViewById(R.id.friend_share_progress);
        progress.setMax(100);
        progress = (ProgressBar)findViewById(R.id.fb_share_progress);
        progress.setMax(100);
        progress = (ProgressBar)findViewById(R.id.tw_share_progress);
        progress.setMax(100);
        progress = (ProgressBar)findViewById(R.id.mixi_share_progress);
        progress.setMax(100);
        progress = (ProgressBar)findViewById(R.id.rr_share_progress);
        progress.setMax(100);
        progress = (ProgressBar)findViewById(R.id.wb_share_progress);
        progress.setMax(100);
        progress = (ProgressBar)findViewById(R.id.ab_share_progress);
        progress.setMax(100);
        //ここでタイマの処理
        friendTimer = new Timer(true);
        // Daemon timers (true) do not keep the process alive. Each tick task scheduled below first
        // runs after one second and then every second.
        fbTimer = new Timer(true);
        twTimer = new Timer(true);
        mixiTimer = new Timer(true);
        rrTimer = new Timer(true);
        wbTimer = new Timer(true);
        abTimer = new Timer(true);
        extraTimer = new Timer(true);
        //タイマ表示
        friendTimer.schedule(new FriendTickTask(this), 1000, 1000);
        fbTimer.schedule(new FbTickTask(this), 1000, 1000);
        twTimer.schedule(new TwTickTask(this), 1000, 1000);
        mixiTimer.schedule(new MixiTickTask(this), 1000, 1000);
        rrTimer.schedule(new RrTickTask(this), 1000, 1000);
        wbTimer.schedule(new WbTickTask(this), 1000, 1000);
        abTimer.schedule(new AbTickTask(this), 1000, 1000);
        // The media-store record and the upload start at once on their own threads, whichever
        // services are chosen.
        new Thread(friendLoadRunnable).start();
        new Thread(friendRetryRunnable).start();
        try {
        	// The parse stops at the first exception. For example, if statValue1 is not a number,
        	// statValue2 is already set while statValue1, 3, 4 and 5 stay null.
        	AppConfig appConf = configDao.getConfig();
        	statValue2 =  Integer.parseInt(appConf.statValue2);
        	statValue1 =  Integer.parseInt(appConf.statValue1);
        	statValue3 = Integer.parseInt(appConf.statValue3);
        	statValue4 = Integer.parseInt(appConf.statValue4);
        	statValue5 = Integer.parseInt(appConf.statValue5);
        } catch (NumberFormatException e) {
        	e.printStackTrace();
        } catch (SQLException e) {
        	e.printStackTrace();
        }
        // Codes are added only for checked services, so ResultHandler compares the completed count
        // against exactly the threads started here.
        selectedServices = new TreeSet();
        completedServices = new TreeSet();
        //各SNSの選択チェック
        if (fbChecked) { //Facebook
        	findViewById(R.id.facebook_share_result_container).setVisibility(View.VISIBLE);
            new Thread(fbTask).start();
            selectedServices.add("1");

        }
        if (twChecked) { //Twitter
            this.twitterSession = TwitterManager.getInstance();
            config = AppConfigLoader.load(this, 3);
            twitterSession.setAppInfo((String) config.get("appId"), (String) config.get("appName"), (String) config.get("consumerKey"), (String) config.get("consumerSecret"), (String) config.get("twitPicAPIKey"));
            twitterSession.setContext(this);

        	findViewById(R.id.twitter_share_result_container).setVisibility(View.VISIBLE);
        	new Thread(twTask).start();
        	selectedServices.add("2");

        }
        if (mixiChecked) { //mixi
        	findViewById(R.id.mixi_share_result_container).setVisibility(View.VISIBLE);
            new Thread(mixiTask).start();
            selectedServices.add("3");

        }
        if (rrChecked) { //人人
        	findViewById(R.id.rr_share_result_container).setVisibility(View.VISIBLE);
        	new Thread(rrTask).start();
            selectedServices.add("4");

        }
        if (wbChecked) { //微博
        	findViewById(R.id.wb_share_result_container).setVisibility(View.VISIBLE);
        	new Thread(wbThread).start();
            selectedServices.add("5");
        }
        if (abChecked){ //アメーバ
            findViewById(R.id.ab_share_result_container).setVisibility(View.VISIBLE);
            new Thread(abTask).start();
            selectedServices.add("6");
        }
        //No social services
        if(selectedServices.size() == 0){
        	// With nothing selected no ResultHandler message comes to trigger the summary, so it
        	// is shown here with killTiming true.
        	showSendResult(true);
        }
	}

	@Override
	public void onDestroy() {
		//タイマーをキャンセル
		friendTimer.cancel();
		friendTimer.purge(); //タイマーキューからタイマーをカンセルして処分
		friendTimer = null;  //ガーベッジ
		// Once every timer is cancelled, no tick task writes to the bars of the closing screen.
		fbTimer.cancel();
		fbTimer.purge();
		fbTimer = null;
		twTimer.cancel();
		twTimer.purge();
		twTimer = null;
		mixiTimer.cancel();
		mixiTimer.purge();
		mixiTimer = null;
		rrTimer.cancel();
		rrTimer.purge();
		rrTimer = null;
		wbTimer.cancel();
		wbTimer.purge();
		wbTimer = null;
		abTimer.cancel();
		abTimer.purge();
		abTimer = null;
		extraTimer.cancel();
		extraTimer.purge();
		extraTimer = null;
		// Releases what onCreate took from linno.
		linnoService.release();linnoUploader.release();linnoNotifier.release();
		linnoListener = null;
		// Fields are cleared while send threads may still run. When the screen is finishing, those
		// threads report through sendResult, whose isFinishing check returns before it reaches
		// resultHandler.
		twTask = null;fbTask = null;mixiTask = null;
		abTask = null;rrTask = null;wbThread = null;
		friendRetryRunnable = null;friendLoadRunnable = null;
		idleRunnable = null;
		mainHandler = null;resultHandler = null;toastHandler = null;
		melvozaOAuth = null;facebookSession = null;mixiSession = null;twitterSession = null;
		renrenSession = null;weiboSession = null;
		toastSending = null;toastSent = null;toastFailed = null;toastRetry = null;
		toastCancel = null;toastDone = null;toastLimit = null;toastNoNetwork = null;
		releaseViews(findViewById(R.id.send_completed_selector_layout));
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		// Flurry gets the user id and the SendComplete event only for a session with a non-empty
		// user id; the Flurry session itself starts either way.
		SessionInfo sessionInfo = sessionHolder.getSessionInfo();
		if(sessionInfo.userId != null && !sessionInfo.userId.equals("")) {
			Map params = new HashMap();
			// The Langage parameter holds the three-letter country code of the default locale,
			// such as JPN for ja_JP.
			params.put("Langage", Locale.getDefault().getISO3Country());
			FlurryAgent.setUserId(sessionInfo.userId);
			FlurryAgent.logEvent("SendComplete", params);
			FlurryAgent.onPageView();
			FlurryAgent.setReportLocation (false);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Starts true, so every back key event, down or up, is consumed and never reaches the
		// default back handling.
		boolean ret = true;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// On back key down, a failed service also sits in completedServices, so the warning
			// shows only while some chosen service has not answered. With two selected and one
			// result, 1 != 2 and the dialog shows.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// If the service is still in progress, we display a warning to the user.
				if (selectedServices.size() != completedServices.size()) {
//					Ok，Cancel2択
					new AlertDialog.Builder(this)
			        .setMessage(R.string.progress_confirm_cancel)
			        .setPositiveButton(R.string.ok, new ExitConfirmListener(this))
			        .setNegativeButton(R.string.cancel, new ExitCancelListener(this))
			        .show();
				} else {
					// Every chosen service has answered, so back closes the screen at once.
					onClickToTop(null);
				}
				// The user has either cancelled or exited, consume event
			}
			else {
				ret = super.dispatchKeyEvent(event);
			}
		} else {
		  // Back key up events leave ret true, so the up is consumed to match the down.
		  if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			  // These events should be consumed also
		  }
		  else {
		      ret = super.dispatchKeyEvent(event);
		  }
		}

		return ret;
	}

	public void goShop(View view) {
        // Opens DecoListActivity on top without finishing this screen.
        Intent intent = new Intent(getApplicationContext(), DecoListActivity.class);
        startActivity(intent);

	}

	/**
	 * Callback for when the user clicks on the advertisement.
	 * @param view The owner of this click
	 */
	public void onClickAdvertisement(View view) {
	}

	/**
	 * Callback or when the user clicks on the "Back to the top" button;
	 * Close this activity.
	 * @param view The owner of this click
	 */
	public void onClickToTop(View view) {
		finish();
	}

	/**
	 * Display the summary to the user.
	 */
	private void showSendResult(boolean killTiming) {
		// fileStore.reset runs on each summary, including the early call from onCreate when no
		// service was chosen.
		fileStore.reset();
		//message表示
		findViewById(R.id.send_completed_ui_banner).setVisibility(View.VISIBLE);

		// If there are no email recipients but SMS recipients or services, we ask the user.
		if (needsConfirm && (mailRecipients == null || mailRecipients.length() == 0)
				&& ((smsRecipients != null && smsRecipients.length() > 0) ||
					(selectedServices != null && selectedServices.size() > 0))) {
			if (killTiming) {
				new AlertDialog.Builder(this)
		        .setMessage(R.string.progress_confirm_mail)
		        .setPositiveButton(R.string.ok, new SmsSentDialogListener(this))
		        .show();
			} else {
				new AlertDialog.Builder(this)
		        .setMessage(R.string.progress_confirm_sms)
		        .setPositiveButton(R.string.ok, new MailDialogListener(this))
		        .show();
			}
		}
	}

	/**
	 * Looks up the saved image in the media store and records it with the comment.
	 */
	private void savePhotoRecord() {
		// Finds the image by its file path in the _data column; only the first matching row is
		// read.
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
				"_data = ?", new String[] { FileStore.getImagePath() }, null);
		// stopManagingCursor lets this method close the cursor itself instead of tying it to the
		// activity lifecycle.
		stopManagingCursor(cursor);
		if (cursor.moveToFirst()) {
			// The media-store id and the comment go to SentPhotoStore, and message 0 then shows
			// the sending toast on the main thread.
			long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
			new SentPhotoStore(ditaApp.getDatabase()).save(imageId, null, comment);
			mainHandler.sendEmptyMessage(0);
		} else {
			// Message 3 only logs the missing path; the upload thread checks the store on its own
			// and reports the failure.
			mainHandler.sendEmptyMessage(3);
		}
		cursor.close();
	}

	/**
	 * Uploads the saved image if it exists in the media store.
	 */
	private void uploadPhoto() {
		// A member share (shareUserId set) shows the friend bar via message 1; otherwise SMS or
		// mail recipients show the not-member bar via message 7. With neither, nothing is
		// uploaded.
		if (shareUserId != null && shareUserId.length() > 0) {
			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					"_data = ?", new String[] { FileStore.getImagePath() }, null);
			stopManagingCursor(cursor);
			if (!cursor.moveToFirst()) {
				cursor.close();
				// A missing image goes to ToastHandler, which marks the friend send failed and,
				// when there are recipients, the not-member send too.
				postErrorMessage();
			} else {
				cursor.close();
				// The progress message is queued before upload is called; the upload result comes
				// back through SendStatusListener.
				mainHandler.sendEmptyMessage(1);
				linnoUploader.upload(FileStore.getImagePath());
			}
		} else if ((smsRecipients != null && smsRecipients.length() > 0)
				|| (mailRecipients != null && mailRecipients.length() > 0)) {
			Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					"_data = ?", new String[] { FileStore.getImagePath() }, null);
			stopManagingCursor(cursor);
			if (!cursor.moveToFirst()) {
				cursor.close();
				postErrorMessage();
			} else {
				cursor.close();
				photoFound = true;
				mainHandler.sendEmptyMessage(7);
				linnoUploader.upload(FileStore.getImagePath());
			}
		}
	}

	private void showFailure(Throwable e) {
		// Logs the throwable under the devlog tag and shows a short fixed toast; melvozaFailed
		// calls this for each failed blog step.
		Log.d("devlog", "\u5931\u6557", e);
		Log.d("devlog", e.toString());
		Toast.makeText(this, "\u5931\u6557", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Posts a usage log to the server: type 1 for message use, type 2 for a sent photo.
	 */
	private void postLog(HashMap params, int type) {
		// Runs on the calling thread and waits on HttpUtil.post, so it is called off the main
		// thread: from postLogInBackground or from SendStatusListener.
		SessionInfo sessionInfo = sessionHolder.getSessionInfo();
		if (sessionInfo.userId != null && !sessionInfo.userId.equals("")) {
			params.put("user_id", sessionInfo.userId);
			// The fixed device and app_id values, the version name and the lang go into every log
			// next to the caller's keys.
			params.put("device", "2");
			params.put("app_id", "6");
			params.put("version", LinnoUtil.getVersionName(getApplicationContext()));
			params.put("lang", LinnoUtil.getLang());
			try {
				// type picks the endpoint: 1 posts to message-use-log and 2 to send-photo; any
				// other type posts nothing.
				if (type == 1) {
					String response = HttpUtil.post(this, "/log/message-use-log/", HttpUtil.toParams(params));
					// The response is parsed twice to read code and msg for the debug log; a
					// JSONException is only logged.
					Log.d(getClass().getName(), "result = " + (String) new ApiResponse(response).getResult().get("code") + " "
							+ (String) new ApiResponse(response).getResult().get("msg"));
				} else if (type == 2) {
					String response = HttpUtil.post(this, "/log/send-photo/", HttpUtil.toParams(params));
					Log.d(getClass().getName(), "result = " + (String) new ApiResponse(response).getResult().get("code") + " "
							+ (String) new ApiResponse(response).getResult().get("msg"));
				}
			} catch (JSONException e) {
				Log.d(getClass().getName(), "logpost" + e.getMessage());
			}
		}
		// params is cleared whether or not anything was posted, so a map passed in must not be
		// reused afterwards.
		params.clear();
	}

	private void sendSmsList(List messageList) {
		// Sends one number at a time. A fresh SmsSentReceiver is registered for the sent
		// broadcast, the head of messageList is removed and sent, and the receiver calls back here
		// with what remains.
		SmsManager smsManager = SmsManager.getDefault();
    	BroadcastReceiver myReceiver = new SmsSentReceiver(this,messageList,smsManager);

        registerReceiver(myReceiver, new IntentFilter("action.smsSent"));
        // currentRecipient is set before the head is removed so the receiver blames the right
        // number; messageList must not be empty here.
        currentRecipient = (String)messageList.get(0);
        // messageBody must already be set by SendStatusListener; the PendingIntent broadcasts
        // action.smsSent once this send's result is known.
        smsManager.sendTextMessage((String)messageList.remove(0), null, messageBody,
            PendingIntent.getBroadcast(this, 0, new Intent("action.smsSent"), 0), null);
	}

	private static String normalizeText(String text) {
		// CRLF is folded first so a Windows line break turns into one space, not two: "a\r\nb"
		// becomes "a\nb" and then "a b".
		text = text.replaceAll("\r\n", "\n");

		text = text.replaceAll("\n", " ");

		char [] letters = text.toCharArray();

		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < letters.length; ++i) {
			builder.append(letters[i]);
		}

		return builder.toString();
	}

	/**
	 * Sends the message body to the notRegistered SMS and email recipients.
	 */
	final void sendByMessageOrMail() {
		// Marks the not-member send as started, which retryNotMember uses to choose between
		// resending pending numbers and a full resend.
		sendStarted = true;
		findViewById(R.id.not_member_retry_container).setVisibility(View.GONE);
		// The sender's nickname comes from the stored account that InviteCodeLoader loads, and it
		// is recorded with each share.
		Map account = new InviteCodeLoader(ditaApp.getDatabase()).load();
    	String userNickname = (String)account.get("user_nickname");
		ShareRecorder sRecorder = new ShareRecorder(ditaApp.getDatabase());
		// Timestamp pattern for the share record: year.month.day, then the 24-hour time.
		SimpleDateFormat   formatter   =   new   SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		// When both lists are set only SMS is sent; mail runs only when the SMS list is null or
		// empty.
		if (smsRecipients != null && smsRecipients.length() > 0) {
			// Recipients to whom we have to send an SMS to
			FlurryAgent.logEvent("SMS Send Picture", flurryParams);
			List messageList = new ArrayList();
			String[] smsStrings = smsRecipients.split(",");
			for (int i = 0; i < smsStrings.length; ++i) {
				// Dashes are removed, so 12-34-56 is sent as 123456.
				String phoneNumber = smsStrings[i].replace("-", "");
				messageList.add(phoneNumber);
			}
			sendSmsList(messageList);
			// The share is recorded right after the first SMS is handed over, before any send
			// result is known.
			sRecorder.record("SHARE_ID_NOT_MEMBER", "@me",
    				userNickname,notMemberIds.split(","),true,String.valueOf(System.currentTimeMillis()),formatter.format(new Date()));

		} else {
			FlurryAgent.logEvent("MAIL Send Picture", flurryParams);
			// E-mail recipients, fill them into the request
			Intent emailSend = new Intent();
	    	emailSend.setAction(Intent.ACTION_SENDTO);
			// SHARE_IDでストア
	    	sRecorder.record("SHARE_ID_NOT_MEMBER", "@me",
    				userNickname,notMemberIds.split(","),true,String.valueOf(System.currentTimeMillis()),formatter.format(new Date()));

			// All addresses go into one mailto link; the subject is the template_email_body string
			// and the text is messageBody.
			emailSend.setData(Uri.parse("mailto:" + mailRecipients));
			emailSend.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.template_email_body));
			emailSend.putExtra(Intent.EXTRA_TEXT, messageBody);
			startActivity(emailSend);
			// Message 8 fills the bar and logs the mail count as soon as the mail app is started,
			// since no result comes back from it.
			mainHandler.sendEmptyMessage(8);
		}
	}


	final void postErrorMessage() {
		// Here what 7 means a failed upload to ToastHandler; MainHandler uses 7 for a different
		// step, so the numbers only mean something within one handler.
		Message msg = new Message();
		msg.what = 7;
		toastHandler.sendMessage(msg);
	}
	/**彡彡彡彡彡彡<       >彡彡彡彡彡彡アメーバスレッド彡彡彡彡彡彡彡<      >彡彡彡彡彡彡彡彡彡彡彡彡彡彡彡彡*/
	public final void loadThemes() {
		// What 6 is the blog's service code; the same value reaches ResultHandler from whichever
		// step fails or from the final entry callback.
		Message msg = new Message();
		msg.what = 6;
		// Each step of the Melvoza chain builds a new OAuth manager and hands its callback a message
		// with what 6.
		this.melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(this);
		MelvozaPlatformBlogClient blogClient = new MelvozaPlatformBlogClient(this.melvozaOAuth);
		ThemeListCallback callback = new ThemeListCallback(this, this, msg);
		// The chain continues in ThemeListCallback: handleThemeList, an optional postTheme,
		// registerImage, then postImageEntry.
		blogClient.getThemeList(callback);
	}
	public final void registerImage(String themeId) {
		// Stops the chain before any request is made when the screen is leaving.
		if (isFinishing()) return;
		Message msg = new Message();
		msg.what = 6;
		this.melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(this);
		MelvozaPlatformImageClient imageClient = new MelvozaPlatformImageClient(this.melvozaOAuth);
		String filePath = FileStore.getImagePath();
		// kk is the hour from 1 to 24, so the name is DECOPIC_ followed by the date and time; the
		// same stamp serves as the description.
		String nikki_name = DateFormat.format("yyyy-MM-dd_kk.mm.ss", System.currentTimeMillis()).toString();
		String image_name = "DECOPIC_" + nikki_name;
		String description = nikki_name;
		// The theme id travels in the callback so the entry is posted under the same theme.
		RegisterImageCallback call = new RegisterImageCallback(this, this, themeId, msg);
		imageClient.registImage(image_name, description, filePath, call);
	}
	public final void postImageEntry(String url, String themeId) {
		if (isFinishing()) return;
		Message msg = new Message();
		msg.what = 6;
		// The subject is the user's comment with line breaks turned into spaces by normalizeText.
		String entrySubject = comment;
		// The entry body is a link around a 200px image, both pointing at the returned url under
		// the fixed host.
		String entryText = "<a href=\"" + "http://stat.melvoza.jp" + url + " \"><img border=\"0\" src=\"" + "http://stat.melvoza.jp"+ url +"\" width=\"200px\"/></a>";
		this.melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(this);
		MelvozaPlatformBlogClient blogClient = new MelvozaPlatformBlogClient(this.melvozaOAuth);
		String entrySubjectNormalized = normalizeText(entrySubject);
		PostEntryCallback callback = new PostEntryCallback(this, this, msg);
		blogClient.postEntry(entryText,"0",themeId,entrySubjectNormalized,"0",new Date(),callback);
	}

    public final void handleThemeList(List themes) {
		if (isFinishing()) return;
		// Create the theme if necessary
		Message msg = new Message();
		msg.what = 6;
    	// The loop has no break, so the last theme whose name contains DECOPIC wins. Names X,
    	// DECOPIC and MY DECOPIC give the id of MY DECOPIC. An empty list leaves createTheme true.
    	boolean createTheme = true;
   		String themeId = "";
    	for (int i = 0; i < themes.size(); ++i) {
    		if (((ThemeDto) themes.get(i)).getThemeName().indexOf("DECOPIC") >= 0) {
    			createTheme = false;
    			themeId = ((ThemeDto) themes.get(i)).getThemeId();
    		}
    	}
		// The bar shows 30 while the field becomes 40, so the next tick shows 50.
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.ab_share_progress);
		progressBar.setProgress(30);
    	photoProgress = 40;
    	if (createTheme) {
			this.melvozaOAuth = new MelvozaOAuthManagerAndroidImpl(this);
			MelvozaPlatformBlogClient blogClient = new MelvozaPlatformBlogClient(this.melvozaOAuth);
			PostThemeCallback themeCallback = new PostThemeCallback(this, this, msg);
			blogClient.postTheme("DECOPIC", themeCallback);
    	} else {
    		registerImage(themeId);
    	}
    }

	/**
	 * Hides the retry row and, only for a checked service, resets the bar to 0, hides the failure
	 * mark and reruns the task on a new thread, which clears its own done flag and progress.
	 * retryFb, retryMixi, retryRR, retryTw and retryWb follow the same steps.
	 */
	public void retryAb(View v) {
		findViewById(R.id.ab_retry_container).setVisibility(View.GONE);
		if(abChecked) {
			findViewById(R.id.ab_share_result_container).setVisibility(View.VISIBLE);
			findViewById(R.id.ab_share_failed).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.ab_share_progress)).setProgress(0);
			findViewById(R.id.ab_share_progress).setVisibility(View.VISIBLE);
			new Thread(abTask).start();
		}
	}

	public void retryFb(View v) {
		findViewById(R.id.facebook_retry_container).setVisibility(View.GONE);
		if(fbChecked) {
			findViewById(R.id.facebook_share_result_container).setVisibility(View.VISIBLE);
			findViewById(R.id.fb_share_failed).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.fb_share_progress)).setProgress(0);
			findViewById(R.id.fb_share_progress).setVisibility(View.VISIBLE);
			new Thread(fbTask).start();
		}
	}

	/**
	 * Retries the upload; uploadPhoto again decides from shareUserId and the recipient lists which
	 * bar to show.
	 */
	public void retryFriend(View v) {
		findViewById(R.id.friend_retry_container).setVisibility(View.GONE);
		findViewById(R.id.friend_share_failed).setVisibility(View.GONE);
		((ProgressBar) findViewById(R.id.friend_share_progress)).setProgress(0);
		findViewById(R.id.friend_share_progress).setVisibility(View.VISIBLE);
		new Thread(friendRetryRunnable).start();
	}

	public void retryMixi(View v) {
		findViewById(R.id.mixi_retry_container).setVisibility(View.GONE);
		if(mixiChecked) {
			findViewById(R.id.mixi_share_result_container).setVisibility(View.VISIBLE);
			findViewById(R.id.mixi_share_failed).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.mixi_share_progress)).setProgress(0);
			findViewById(R.id.mixi_share_progress).setVisibility(View.VISIBLE);
			new Thread(mixiTask).start();
		}
	}

	public void retryNotMember(View v) {
		findViewById(R.id.not_member_retry_container).setVisibility(View.GONE);
		findViewById(R.id.not_member_share_result_container).setVisibility(View.VISIBLE);
		findViewById(R.id.not_member_share_failed).setVisibility(View.GONE);
		((ProgressBar) findViewById(R.id.not_member_share_progress)).setProgress(0);
		findViewById(R.id.not_member_share_progress).setVisibility(View.VISIBLE);

		// After a failed upload the message body has no URL yet, so the retry goes back to the
		// upload, whose success then starts the SMS or mail send.
		if (retryFriendFlag) {
			retryFriendFlag = false;
			new Thread(friendRetryRunnable).start();
		} else { //失敗後のメール or SMSの送信実行
			// Once an SMS round has run, only the numbers in pendingRecipients are resent, and the
			// list is replaced first so this round's failures collect in a fresh one. If A failed
			// and B succeeded, only A is sent. Mail, or an SMS send that never started, reruns the
			// whole send.
			if (sendStarted && smsRecipients != null && smsRecipients.length() != 0) {
				List messageList = new ArrayList();
				Iterator i = pendingRecipients.iterator();
				while (i.hasNext()) {
					messageList.add(i.next());
				}
				pendingRecipients = new ArrayList();
				sendSmsList(messageList);
			} else {
				//メールの再送
				sendByMessageOrMail();
			}
		}
	}

	public void retryRR(View v) {
		findViewById(R.id.rr_retry_container).setVisibility(View.GONE);
		if(rrChecked) {
			findViewById(R.id.rr_share_result_container).setVisibility(View.VISIBLE);
			findViewById(R.id.rr_share_failed).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.rr_share_progress)).setProgress(0);
			findViewById(R.id.rr_share_progress).setVisibility(View.VISIBLE);
			new Thread(rrTask).start();
		}
	}

	public void retryTw(View v) {
		findViewById(R.id.twitter_retry_container).setVisibility(View.GONE);
		if(twChecked) {
			findViewById(R.id.twitter_share_result_container).setVisibility(View.VISIBLE);
			findViewById(R.id.tw_share_failed).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.tw_share_progress)).setProgress(0);
			findViewById(R.id.tw_share_progress).setVisibility(View.VISIBLE);
			new Thread(twTask).start();
		}
	}

	public void retryWb(View v) {
		findViewById(R.id.wb_retry_container).setVisibility(View.GONE);
		if(wbChecked) {
			findViewById(R.id.wb_share_result_container).setVisibility(View.VISIBLE);
			findViewById(R.id.wb_share_failed).setVisibility(View.GONE);
			((ProgressBar) findViewById(R.id.wb_share_progress)).setProgress(0);
			findViewById(R.id.wb_share_progress).setVisibility(View.VISIBLE);
			new Thread(wbThread).start();
		}
	}

	/**
	 * Advances a progress bar by 10 per tick up to 90 while its send is running.
	 * @return the new progress
	 */
	final int tick(int barId, int progress, boolean done) {
		// From 0 a bar reads 10, 20 and so on up to 90 over nine seconds, then holds at 90 until a
		// result sets 100; a done flag freezes it at its current value.
		if (done || progress >= 90) {
			return progress;
		}
		progress += 10;
		((ProgressBar) findViewById(barId)).setProgress(progress);
		return progress;
	}

	/**
	 * Hands an SNS result to resultHandler: what is the service code ("1" to "6"), arg1 1 for
	 * success. Once the screen is left (the sends are cancelled), late answers are dropped.
	 */
	final void sendResult(int service, boolean success) {
		if (isFinishing()) return;
		Message msg = new Message();
		msg.what = service;
		msg.arg1 = success ? 1 : 0;
		resultHandler.sendMessage(msg);
	}

	final boolean hasNotMembers() {
		// Null and empty both count as no recipients.
		return (smsRecipients != null && smsRecipients.length() > 0)
				|| (mailRecipients != null && mailRecipients.length() > 0);
	}

	/** Runs postLog on its own thread, since it waits for the server. */
	final void postLogInBackground(final HashMap params, final int type) {
		new Thread(new Runnable() {
			public void run() {
				postLog(params, type);
			}
		}).start();
	}

	/** 送信する写真をメディアストアから探して記録する */
	static final class FriendLoadTask implements Runnable {
		private final SendCompleteActivity act;

		FriendLoadTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.savePhotoRecord();
		}
	}

	/** 写真をLinnoへ送信する(再送信も同じ) */
	static final class FriendRetryTask implements Runnable {
		private final SendCompleteActivity act;

		FriendRetryTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.uploadPhoto();
		}
	}

	/** Facebookへ写真を投稿する */
	static final class FbTask implements Runnable {
		private final SendCompleteActivity act;

		FbTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			// Clearing the done flag and progress first lets the tick restart from 0 on a retry.
			act.fbSendDone = false;
			act.fbProgress = 0;
			boolean posted = false;
			try {
				// 有効なセッションがあるときだけ投稿する
				if (act.facebookSession.c()) {
					Bundle params = new Bundle();
					params.putString("message", act.comment);
					// The whole image file is read into memory and sent with the comment as the
					// message.
					params.putByteArray("picture", FileUtils.readFileToByteArray(new File(FileStore.getImagePath())));
					// posted is true only when the response parses as JSON with an id key; any
					// exception, including a failed parse, leaves it false.
					posted = new JSONObject(act.facebookSession.a("me/photos", params, "POST")).has("id");
				}
			} catch (Exception e) {
				Log.d("devlog", "facebook", e);
			}
			// The result is reported on success, failure and exception alike, so the service is
			// counted in completedServices.
			act.sendResult(1, posted);
		}
	}

	/** Twitterへ写真を投稿する */
	static final class TwTask implements Runnable {
		private final SendCompleteActivity act;

		TwTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.twSendDone = false;
			act.twProgress = 0;
			boolean posted = false;
			try {
				// posted becomes true when post returns without throwing; an unauthorized session
				// reports failure without trying.
				if (TwitterManager.isAuthorized()) {
					act.twitterSession.post(act.comment, FileStore.getImagePath());
					posted = true;
				}
			} catch (Exception e) {
				Log.d("devlog", "twitter", e);
			}
			act.sendResult(2, posted);
		}
	}

	/** mixiへ写真を投稿する */
	static final class MixiTask implements Runnable {
		private final SendCompleteActivity act;

		MixiTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.mixiSendDone = false;
			act.mixiProgress = 0;
			boolean posted = false;
			try {
				// Uses the login state captured in onCreate; the return value of postPhoto is the
				// result.
				if (act.oauthAvailable) {
					posted = act.mixiSession.postPhoto(act.comment, FileStore.getImagePath());
				}
			} catch (Exception e) {
				Log.d("devlog", "mixi", e);
			}
			act.sendResult(3, posted);
		}
	}

	/** 人人へ写真を投稿する */
	static final class RrTask implements Runnable {
		private final SendCompleteActivity act;

		RrTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.rrSendDone = false;
			act.rrProgress = 0;
			boolean posted = false;
			try {
				// posted stays false unless the renrenSession call before it returns true and
				// publishPhoto returns true.
				if (act.renrenSession.a()) {
					posted = act.renrenSession.publishPhoto(act.comment, FileStore.getImagePath());
				}
			} catch (Exception e) {
				Log.d("devlog", "renren", e);
			}
			act.sendResult(4, posted);
		}
	}

	/** 微博へ写真を投稿する */
	static final class WbTask extends Thread {
		private final SendCompleteActivity act;

		WbTask(SendCompleteActivity act) {
			this.act = act;
		}

		@Override
		public void run() {
			act.wbSendDone = false;
			act.wbProgress = 0;
			boolean posted = false;
			try {
				// weiboAvailable was read once in onCreate; the return value of upload is the
				// result.
				if (act.weiboAvailable) {
					posted = act.weiboSession.upload(act.comment, FileStore.getImagePath());
				}
			} catch (Exception e) {
				Log.d("devlog", "weibo", e);
			}
			act.sendResult(5, posted);
		}
	}

	/** アメーバブログへ写真を投稿する(テーマ一覧 → テーマ作成 → 画像登録 → 記事投稿) */
	static final class AbTask implements Runnable {
		private final SendCompleteActivity act;

		AbTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			// The blog has no done flag. Resetting photoProgress to 0 restarts its tick, which
			// stops once a result sets 100.
			act.photoProgress = 0;
			if (act.melvozaTokenAvailable) {
				act.loadThemes();
			} else {
				// Without a token the blog is reported failed at once.
				act.sendResult(6, false);
			}
		}
	}

	static final class FriendTickTask extends TimerTask {
		private final SendCompleteActivity act;

		FriendTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			// Runs on the timer thread every second and stores the returned value, so the next
			// tick continues from it; the other tick tasks do the same for their own bars.
			act.friendProgress = act.tick(R.id.friend_share_progress, act.friendProgress, act.friendSendDone);
		}
	}

	static final class FbTickTask extends TimerTask {
		private final SendCompleteActivity act;

		FbTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.fbProgress = act.tick(R.id.fb_share_progress, act.fbProgress, act.fbSendDone);
		}
	}

	static final class TwTickTask extends TimerTask {
		private final SendCompleteActivity act;

		TwTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.twProgress = act.tick(R.id.tw_share_progress, act.twProgress, act.twSendDone);
		}
	}

	static final class MixiTickTask extends TimerTask {
		private final SendCompleteActivity act;

		MixiTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.mixiProgress = act.tick(R.id.mixi_share_progress, act.mixiProgress, act.mixiSendDone);
		}
	}

	static final class RrTickTask extends TimerTask {
		private final SendCompleteActivity act;

		RrTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.rrProgress = act.tick(R.id.rr_share_progress, act.rrProgress, act.rrSendDone);
		}
	}

	static final class WbTickTask extends TimerTask {
		private final SendCompleteActivity act;

		WbTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			act.wbProgress = act.tick(R.id.wb_share_progress, act.wbProgress, act.wbSendDone);
		}
	}

	/** アメーバの進捗は各段階(テーマ、画像、記事)でも進む。100で完了 */
	static final class AbTickTask extends TimerTask {
		private final SendCompleteActivity act;

		AbTickTask(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			// Done comes from the progress itself. For example, 40 ticks to 50 and 60,
			// registration jumps to 70, ticks reach 80 and 90 and hold, and the result sets 100.
			act.photoProgress = act.tick(R.id.ab_share_progress, act.photoProgress, act.photoProgress >= 100);
		}
	}

	/**
	 * 写真の記録と送信の状況: 0 記録した, 1 友だちへ送信開始, 3 写真が見つからない,
	 * 7 SMS・メール用に送信開始, 8 メールを開いた
	 */
	static final class MainHandler extends Handler {
		private final SendCompleteActivity act;

		MainHandler(SendCompleteActivity act) {
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				act.toastSending.show();
				break;
			case 1:
				// The upload restarts the friend bar at 10 and clears its done flag so the tick
				// continues from there.
				act.friendSendDone = false;
				act.friendProgress = 10;
				act.findViewById(R.id.friend_share_progress).setVisibility(View.VISIBLE);
				((ProgressBar) act.findViewById(R.id.friend_share_progress)).setProgress(act.friendProgress);
				break;
			case 3:
				Log.d("devlog", "not in the media store: " + FileStore.getImagePath());
				break;
			case 7:
				// The not-member bar is set to 10 with no tick behind it. It stays there until the
				// SMS receiver or message 8 sets 100, or a failure hides it.
				act.notMemberProgress = 10;
				act.findViewById(R.id.not_member_share_result_container).setVisibility(View.VISIBLE);
				((ProgressBar) act.findViewById(R.id.not_member_share_progress)).setProgress(act.notMemberProgress);
				break;
			case 8:
				act.notMemberProgress = 100;
				((ProgressBar) act.findViewById(R.id.not_member_share_progress)).setProgress(act.notMemberProgress);
				act.toastSent.show();
				HashMap params = new HashMap();
				params.put("message_type", "mail");
				// send_count is the number of comma-separated addresses, so a@x,b@y gives 2; the
				// log is posted off the main thread.
				params.put("send_count", String.valueOf(act.mailRecipients.split(",").length));
				act.postLogInBackground(params, 1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * SNSの結果(what: サービスの番号, arg1: 1 成功)。すべてのサービスが終わったら結果を表示する
	 */
	static final class ResultHandler extends Handler {
		private final SendCompleteActivity act;

		ResultHandler(SendCompleteActivity act) {
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			int progressId;
			int failedId;
			int retryId;
			// Each case maps a service code to its bar, failure mark and retry row. Codes 1 to 5
			// set their done flag so the tick stops, while 6 sets photoProgress to 100 for the
			// same effect.
			switch (msg.what) {
			case 1:
				act.fbSendDone = true;
				progressId = R.id.fb_share_progress;
				failedId = R.id.fb_share_failed;
				retryId = R.id.facebook_retry_container;
				break;
			case 2:
				act.twSendDone = true;
				progressId = R.id.tw_share_progress;
				failedId = R.id.tw_share_failed;
				retryId = R.id.twitter_retry_container;
				break;
			case 3:
				act.mixiSendDone = true;
				progressId = R.id.mixi_share_progress;
				failedId = R.id.mixi_share_failed;
				retryId = R.id.mixi_retry_container;
				break;
			case 4:
				act.rrSendDone = true;
				progressId = R.id.rr_share_progress;
				failedId = R.id.rr_share_failed;
				retryId = R.id.rr_retry_container;
				break;
			case 5:
				act.wbSendDone = true;
				progressId = R.id.wb_share_progress;
				failedId = R.id.wb_share_failed;
				retryId = R.id.wb_retry_container;
				break;
			case 6:
				act.photoProgress = 100;
				progressId = R.id.ab_share_progress;
				failedId = R.id.ab_share_failed;
				retryId = R.id.ab_retry_container;
				break;
			default:
				// Unknown codes return here and never enter completedServices.
				return;
			}
			// arg1 1 fills the bar; anything else hides it and shows the failure mark and the
			// retry row.
			if (msg.arg1 == 1) {
				((ProgressBar) act.findViewById(progressId)).setProgress(100);
			} else {
				act.findViewById(progressId).setVisibility(View.GONE);
				act.findViewById(failedId).setVisibility(View.VISIBLE);
				act.findViewById(retryId).setVisibility(View.VISIBLE);
			}
			// Strings in a TreeSet, so a retried service adds no second entry. With 1 and 3
			// selected, a Facebook failure and then a mixi success give two entries and the
			// summary.
			act.completedServices.add(String.valueOf(msg.what));
			if (act.completedServices.size() == act.selectedServices.size()) {
				// Once all services have reported, every later result, such as a retry's, runs the
				// summary and the done toast again.
				act.showSendResult(false);
				// post queues the done toast behind the current message on the same looper.
				post(act.idleRunnable);
			}
		}
	}

	/** 7: 写真を送信できなかった */
	static final class ToastHandler extends Handler {
		private final SendCompleteActivity act;

		ToastHandler(SendCompleteActivity act) {
			this.act = act;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 7) {
				// The friend bar stops (done true) and is replaced by the failure mark and the
				// retry row.
				act.toastFailed.show();
				act.friendSendDone = true;
				act.findViewById(R.id.friend_share_progress).setVisibility(View.GONE);
				act.findViewById(R.id.friend_share_failed).setVisibility(View.VISIBLE);
				act.findViewById(R.id.friend_retry_container).setVisibility(View.VISIBLE);
				if (act.hasNotMembers()) {
					// SMS・メールの本文は送信結果から作るので、再送信は写真の送信からやり直す
					act.retryFriendFlag = true;
					act.findViewById(R.id.not_member_share_result_container).setVisibility(View.VISIBLE);
					act.findViewById(R.id.not_member_share_progress).setVisibility(View.GONE);
					act.findViewById(R.id.not_member_share_failed).setVisibility(View.VISIBLE);
					act.findViewById(R.id.not_member_retry_container).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** すべてのSNSが終わったことを知らせる */
	static final class IdleRunnable implements Runnable {
		private final SendCompleteActivity act;

		IdleRunnable(SendCompleteActivity act) {
			this.act = act;
		}

		public void run() {
			// toastDone is null once onDestroy has run, and a posted runnable can still run after
			// that.
			if (act.toastDone != null) {
				act.toastDone.show();
			}
		}
	}

	/**
	 * 写真の送信結果。成功したらSMS・メールの本文を作って送り、送信ログを送る
	 */
	static final class SendStatusListener implements LinnoListener {
		private final SendCompleteActivity act;

		SendStatusListener(SendCompleteActivity act) {
			this.act = act;
		}

		/**
		 * type is not read. A failure goes to ToastHandler as what 7, and a success supplies the
		 * photo url in result.
		 */
		public void onResult(boolean success, int type, HashMap<String, Object> result) {
			if (!success) {
				act.toastHandler.sendEmptyMessage(7);
				return;
			}
			String url = (String) result.get("url");
			// messageBody is set before the UI runnable is queued, so sendByMessageOrMail sees it;
			// a null comment is sent as an empty string.
			act.messageBody = act.getString(R.string.template_message_body, act.comment == null ? "" : act.comment, url);
			// View changes go through runOnUiThread so they run on the main thread whichever
			// thread delivers the result.
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.friendSendDone = true;
					act.friendProgress = 100;
					((ProgressBar) act.findViewById(R.id.friend_share_progress)).setProgress(100);
					act.toastSent.show();
					// The not-member send starts only when there are SMS or mail recipients, and
					// only after this upload succeeded.
					if (act.hasNotMembers()) {
						act.findViewById(R.id.not_member_share_result_container).setVisibility(View.VISIBLE);
						act.sendByMessageOrMail();
					}
				}
			});
			// The send-photo log is posted only for member shares, on the listener's own thread,
			// because postLog waits for the server.
			if (act.shareUserId != null && act.shareUserId.length() > 0) {
				HashMap params = new HashMap();
				params.put("share_user_id", act.shareUserId);
				params.put("photo_url", url);
				params.put("comment", act.comment == null ? "" : act.comment);
				act.postLog(params, 2);
			}
		}
	}

	/**
	 * SMSの送信結果。失敗した番号はpendingRecipientsに残し、残りの番号を続けて送る
	 */
	static final class SmsSentReceiver extends BroadcastReceiver {
		private final SendCompleteActivity act;
		private final List messageList;
		private final SmsManager smsManager;

		SmsSentReceiver(SendCompleteActivity act, List messageList, SmsManager smsManager) {
			this.act = act;
			this.messageList = messageList;
			this.smsManager = smsManager;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 受信するのはこの送信の結果だけ
			act.unregisterReceiver(this);
			// A finishing screen stops the chain: no further numbers are sent and no views change.
			if (act.isFinishing()) return;
			// A result other than RESULT_OK puts the number just sent into pendingRecipients.
			if (getResultCode() != Activity.RESULT_OK) {
				act.pendingRecipients.add(act.currentRecipient);
			}
			// Remaining numbers go out one at a time; this receiver is already unregistered, and
			// sendSmsList registers a new one.
			if (!messageList.isEmpty()) {
				act.sendSmsList(messageList);
				return;
			}
			// With A and B queued, if A fails and B succeeds, pending holds A and the failure row
			// shows; retryNotMember later sends only A.
			if (act.pendingRecipients.isEmpty()) {
				act.notMemberProgress = 100;
				((ProgressBar) act.findViewById(R.id.not_member_share_progress)).setProgress(100);
				act.toastSent.show();
				HashMap params = new HashMap();
				params.put("message_type", "sms");
				// send_count counts every comma-separated number in smsRecipients, not only this
				// round's.
				params.put("send_count", String.valueOf(act.smsRecipients.split(",").length));
				act.postLogInBackground(params, 1);
			} else {
				act.toastFailed.show();
				act.findViewById(R.id.not_member_share_progress).setVisibility(View.GONE);
				act.findViewById(R.id.not_member_share_failed).setVisibility(View.VISIBLE);
				act.findViewById(R.id.not_member_retry_container).setVisibility(View.VISIBLE);
			}
		}
	}

	/** アプリ評価: マーケットを開き、以後は数えない */
	static final class RatingPositiveListener implements DialogInterface.OnClickListener {
		private final SendCompleteActivity act;

		RatingPositiveListener(SendCompleteActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// -1 makes onCreate stop counting, so the rating dialog does not show again.
			launchCounter.setCount(-1);
			// Opens the app's market page, found by this app's package name.
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
		}
	}

	static final class RatingNegativeListener implements DialogInterface.OnClickListener {
		private final SendCompleteActivity act;

		RatingNegativeListener(SendCompleteActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 送信中に戻る: 中止して画面を閉じる */
	static final class ExitConfirmListener implements DialogInterface.OnClickListener {
		private final SendCompleteActivity act;

		ExitConfirmListener(SendCompleteActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			act.toastCancel.show();
			// finish makes isFinishing true. sendResult, the blog callbacks and the SMS receiver
			// check it, so sends still running are dropped when they answer.
			act.finish();
		}
	}

	static final class ExitCancelListener implements DialogInterface.OnClickListener {
		private final SendCompleteActivity act;

		ExitCancelListener(SendCompleteActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Dismissing keeps the screen open and the sends running.
			dialog.dismiss();
		}
	}

	static final class SmsSentDialogListener implements DialogInterface.OnClickListener {
		private final SendCompleteActivity act;

		SmsSentDialogListener(SendCompleteActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static final class MailDialogListener implements DialogInterface.OnClickListener {
		private final SendCompleteActivity act;

		MailDialogListener(SendCompleteActivity act) {
			this.act = act;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** アメーバの各段階の失敗: 結果を失敗で返す */
	static void melvozaFailed(SendCompleteActivity act, Message msg, Throwable e) {
		// When the screen is leaving, the failure is dropped with no toast.
		if (act.isFinishing()) return;
		act.showFailure(e);
		// arg1 0 marks the blog failed in ResultHandler, which shows its retry row.
		msg.arg1 = 0;
		act.resultHandler.sendMessage(msg);
	}

	/** テーマ一覧 → DECOPICのテーマを探す */
	static final class ThemeListCallback implements MelvozaOAuthRequestListener<List<ThemeDto>> {
		private final Context ctx;
		private final SendCompleteActivity act;
		private final Message msg;

		ThemeListCallback(Context ctx, SendCompleteActivity act, Message msg) {
			this.ctx = ctx;
			this.act = act;
			this.msg = msg;
		}

		public void onSuccess(List<ThemeDto> themes) {
			// Hands the list on; handleThemeList either creates the theme or goes straight to
			// registerImage.
			act.handleThemeList(themes);
		}

		public void onFailure(Throwable e) {
			melvozaFailed(act, msg, e);
		}
	}

	/** テーマを作成した → 画像を登録する */
	static final class PostThemeCallback implements MelvozaOAuthRequestListener<ThemeDto> {
		private final Context ctx;
		private final SendCompleteActivity act;
		private final Message msg;

		PostThemeCallback(Context ctx, SendCompleteActivity act, Message msg) {
			this.ctx = ctx;
			this.act = act;
			this.msg = msg;
		}

		public void onSuccess(ThemeDto theme) {
			// The new theme's id starts the image registration.
			act.registerImage(theme.getThemeId());
		}

		public void onFailure(Throwable e) {
			melvozaFailed(act, msg, e);
		}
	}

	/** 画像を登録した → 記事を投稿する */
	static final class RegisterImageCallback implements MelvozaOAuthRequestListener<RegistImageResult> {
		private final Context ctx;
		private final SendCompleteActivity act;
		private final String themeId;
		private final Message msg;

		RegisterImageCallback(Context ctx, SendCompleteActivity act, String themeId, Message msg) {
			this.ctx = ctx;
			this.act = act;
			this.themeId = themeId;
			this.msg = msg;
		}

		public void onSuccess(RegistImageResult result) {
			// 70 marks the registration step on the blog bar before the entry is posted with the
			// returned image url.
			act.photoProgress = 70;
			act.postImageEntry(result.getImageUrl(), themeId);
		}

		public void onFailure(Throwable e) {
			melvozaFailed(act, msg, e);
		}
	}

	/** 記事を投稿した → 完了 */
	static final class PostEntryCallback implements MelvozaOAuthRequestListener<PostEntryResult> {
		private final Context ctx;
		private final SendCompleteActivity act;
		private final Message msg;

		PostEntryCallback(Context ctx, SendCompleteActivity act, Message msg) {
			this.ctx = ctx;
			this.act = act;
			this.msg = msg;
		}

		public void onSuccess(PostEntryResult result) {
			if (act.isFinishing()) return;
			// arg1 1 reports the whole chain as a success under code 6.
			msg.arg1 = 1;
			act.resultHandler.sendMessage(msg);
		}

		public void onFailure(Throwable e) {
			melvozaFailed(act, msg, e);
		}
	}
}

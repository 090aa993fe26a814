/*
 * Top-screen activity that sends its six image buttons to the camera, the image picker, a
 * user-info screen and three web URIs. It also forwards an external image-capture launch to
 * CameraActivity and passes that result back to the caller. When MainLinnoListener gets a
 * TYPE_READY result, the activity checks the usage count against a limit and requests any font
 * files missing from the font directory. It then counts the per-file results until a completion
 * message is posted. Results reach the UI as MainHandler messages 1, 2 and 3, which set
 * dialogTitle and dialogMessage before showDialog, so onCreateDialog builds each dialog from those
 * fields.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cf.linno.android.LinnoListener;
import com.flurry.android.FlurryAgent;

import apps.android.common.util.FontCatalog;
import apps.android.common.util.FontEntry;
import apps.android.common.util.ImagePaths;
import apps.android.common.util.MarketInfo;
import apps.android.dita.R;
import apps.android.dita.data.store.AppSettings;
import apps.android.dita.data.store.CacheManager;
import apps.android.dita.data.store.DecoStore;
import apps.android.dita.data.store.ExitController;
import apps.android.dita.data.store.UsageCounter;
import apps.android.dita.data.store.UserSettings;
import apps.android.dita.model.SessionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.DialogInterface;
import android.os.Message;

public class MainActivity1 extends DitaCommonActivity implements View.OnClickListener {
	/**
	 * trueのとき戻るキーで終了ダイアログを表示しない。
	 */
	private boolean exiting = false;

	/**
	 * trueのときonDestroyでビューの解放を行わない。
	 */
	boolean keepAlive = false;
	
	/**
	 * These static stores are rebuilt from the application context in every onCreate, so each new
	 * instance replaces the objects a previous instance created.
	 */
	static AppSettings appSettings;
	static UsageCounter usageCounter;
	static UserSettings userSettings;
	static CacheManager cacheManager;
	static DecoStore decoStore;

	/** Exiting Controller */
	private static ExitController exitController;
	
	/**
	 * Incremented each time the user accepts the font retry dialog.
	 */
	private int retryCount = 0;
	
	/**
	 * Incremented once for each non-empty path that setLatestPath accepts.
	 */
	int updateCount = 0;
	
	/**
	 * UIスレッドへ処理結果を通知するハンドラー
	 */
	Handler uiHandler = new MainHandler(this);


	/////ダイアログ関連
	Context context;
	/**
	 * Title and message that onCreateDialog puts on the next dialog it builds; MainHandler sets
	 * both before each showDialog call.
	 */
	String dialogTitle;
	String dialogMessage;
	/**
	 * Supplies the package checked on the back key and the image and package used by the
	 * linked-app dialog; it is created in onCreate.
	 */
	MarketInfo marketInfo;
	/**
	 * 指定パッケージ名のアプリケーション状態の確認
	 * @param packageName 確認対象パッケージ名
	 * @return true:インストール済み false:未インストール
	 */
	private boolean isPackageInstalled(String packageName) {
		// getApplicationInfo throws NameNotFoundException for a package that is not installed,
		// which is the only way this method returns false.
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {}
		return false;
	}

	/**
	 * Files still awaited and files reported as failed in the current download round;
	 * downloadMissingFonts resets both and MainLinnoListener updates them.
	 */
	int pendingCount;
	int failedCount;

	/**
	 * Last non-empty path accepted by setLatestPath; it becomes the message of dialog 30 and the
	 * file opened by LinkDialogOkListener.
	 */
	String latestPath;

	/**
	 * Set by the first onClick so further taps start nothing; cleared in onResume and
	 * onActivityResult when the user comes back.
	 */
	private boolean clickLocked;

	private LinnoListener mediaListener;

	/**
	 * Both are fetched from AdHelper in onCreate after the listener is registered; adController is
	 * passed to requestDownload.
	 */
	private com.cf.linno.android.q adManager;
	com.cf.linno.android.o adController;

	/**
	 * 取得したパスを保持し、UIスレッドへ通知する
	 */
	void setLatestPath(String path) {
		if (path != null && path.length() > 0) {
			latestPath = path;
			// Message 3 makes MainHandler discard and rebuild dialog 30 so that it shows this
			// path.
			uiHandler.sendEmptyMessage(3);
			updateCount++;
		}
	}

	/**
	 * 利用回数が上限を超えている場合、UIスレッドへ通知する
	 * @return true:上限超過
	 */
	boolean checkUsageLimit(int limit) {
		boolean result;
		// The comparison is strictly greater: with a limit of 5, a count of 5 passes and a count
		// of 6 posts message 2, which opens the single-button notice dialog 1.
		if (UsageCounter.getCount() > limit) {
			uiHandler.sendEmptyMessage(2);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * 端末上に存在しないフォントファイルを一覧にしてrequestDownloadへ渡す
	 */
	void downloadMissingFonts() {
		// The counters are reset first so a retry round starts from zero instead of carrying over
		// failures from the previous round.
		pendingCount = 0;
		failedCount = 0;
		List missing = new ArrayList();
		ArrayList fonts = FontCatalog.getFontList();
		String fontDir = FontCatalog.fontDir;
		// The font directory is created when absent; mkdirs also creates any missing parent
		// directories.
		if (!new File(fontDir).exists()) {
			new File(fontDir).mkdirs();
		}
		for (int index = 0; index < fonts.size(); index++) {
			String fileName = ((FontEntry) fonts.get(index)).fileName;
			// The path is built by plain concatenation, so fontDir must end with a separator for
			// this check to find files inside it.
			if (!new File(fontDir + fileName).exists()) {
				missing.add(fileName);
			}
		}
		// pendingCount is set before the request so that per-file callbacks count down from the
		// right total. For example, three missing files with one failure go 3, 2, 1, 0 and leave
		// failedCount at 1, which brings up the retry dialog.
		pendingCount = missing.size();
		// When requestDownload returns false, completion is posted at once; failedCount is still 0
		// at that point, so message 1 shows no dialog.
		if (!requestDownload(adController, missing, null)) {
			sendDoneMessage();
		}
	}

	final void sendDoneMessage() {
		uiHandler.sendEmptyMessage(1);//完了を通知
	}

	void setKeepAlive() {
		keepAlive = true;
	}
	
	/**
	 * Opens the market page for the app id in R.string.app_id_intro; its public (View) signature
	 * matches the form a layout's onClick attribute calls.
	 */
	public void IntroAppClick(View v) {
		String app_id = getString(R.string.app_id_intro);
		// 市場アプリへのIntentの発行
		 Uri uri = Uri.parse("market://details?id=" + app_id);
		 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		 startActivity(intent);
	}

	/**
	 * 戻るキー押下時にダイアログを表示する
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// Only the key-down of the back key is consumed here by returning true; its key-up and
		// every other event go to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !exiting && event.getAction() == KeyEvent.ACTION_DOWN) {
			// When the package in marketInfo is not installed, the market-link dialog is offered
			// instead of the plain exit prompt.
			if (!isPackageInstalled(marketInfo.packageName)) {
				//ダイアログ：アプリ連携
				showDialog(DIALOG_APP_LINK);
			} else {
				//ダイアログ：アプリ終了
				showDialog(DIALOG_EXIT);
			}
		} else {
			result = super.dispatchKeyEvent(event); 
		}
		return result;
	}
	
	
	@Override
	public void finish() {
		// The finishing flag is set before super.finish on every path that goes through finish,
		// including the dialog buttons and onResume.
		ExitController.setFinishing(true);
		super.finish();
	}
	
	
	/**
	 * アクティビティ待ちうけ時処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from any started activity unlocks the buttons.
		if(clickLocked)	clickLocked = false;
		super.onActivityResult(requestCode, resultCode, data);
		// 外部アプリからの撮影依頼(102)の結果はそのまま依頼元へ返し、onResumeで終了する
		if (requestCode == 102) {
			// finishRequested is a static field on DitaCommonActivity, so it survives this
			// instance being recreated before onResume runs.
			setResult(resultCode, data);
			DitaCommonActivity.finishRequested = true;
		}
	}
	
	/**
	 * ボタンクリック時処理
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// While locked, taps are ignored until onResume or onActivityResult clears the lock.
		if (!clickLocked){
			clickLocked = true;
			if(v == cameraButton) {
				Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
				intent.putExtra("ORIGIN_ACTIVITYNAME", this.getClass().getName());
				startActivityForResult(intent, 99);
			}else if(v == pickButton) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_PICK);
		    	startActivityForResult(intent, 98);
			}else if(v == userInfoButton) {
				Intent intent = new Intent(getApplicationContext(), UserInfoConfigTopActivity.class);
				startActivity(intent);
			}else if(v == helpButton) {
				Uri uri = Uri.parse(getString(R.string.help_uri));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}else if(v == siteButton) {
				Uri uri = Uri.parse(getString(R.string.site_uri));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}else if(v == feedbackButton) {
				Uri uri = Uri.parse(getString(R.string.feedback_uri));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * ボタン定義
	 * 写真撮影	→　カメラへ遷移
	 * 写真選択り →　写真選択へ遷移
	 * 設定		→　データ設定画面へ遷移
	 * ヘルプ		→　ヘルプページへ遷移
	 * サイト		→　サイトへ遷移
	 * フィードバック →　フィードバックへ遷移
	 */
	private ImageButton cameraButton;
	private ImageButton pickButton;
	private ImageButton userInfoButton;
	private ImageButton helpButton;
	private ImageButton siteButton;
	private ImageButton feedbackButton;
	/**
	 * onCreate(アクティビティ起動直後の処理)
	 * @param savedInstanceState バンドル
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	//タイトルバー非表示
		setContentView(R.layout.activity_main1);	//toplayoutの設定

		appSettings = new AppSettings(getApplicationContext());
		usageCounter = new UsageCounter(getApplicationContext());
		userSettings = new UserSettings(getApplicationContext());
		cacheManager = new CacheManager(getApplicationContext());
		decoStore = new DecoStore(getApplicationContext());
		exitController = new ExitController(getApplicationContext());
		
		// The listener is registered before the ad objects are fetched; its TYPE_READY result
		// starts the usage check and the font download.
		mediaListener = new MainLinnoListener(this);
		AdHelper.setListener(mediaListener);
		adManager = AdHelper.getAdManager();
		adController = AdHelper.getAdController();
		
		context = this;
		
		marketInfo = new MarketInfo();
	}
	
	/**
	 * These custom ids lie above the numeric ranges tested first in onCreateDialog (below 10, the
	 * 10s, 20s and 30s), so they reach the equality checks.
	 */
	private static final int DIALOG_APP_LINK = 1000;
	private static final int DIALOG_EXIT = 1001;
	@Override
	protected Dialog onCreateDialog(int id) {
		// With the managed dialog API, onCreateDialog runs only the first time an id is shown, so
		// title and message are fixed at that point unless removeDialog is called first, as
		// MainHandler does for id 30.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.dialogTitle);
		builder.setMessage(this.dialogMessage);
		
		// Ids below 10 get one finish button, 10 to 19 a retry and cancel pair, 20 to 29 a market
		// pair, and 30 to 39 an open-image pair. MainHandler uses ids 1, 10 and 30.
		if(id < 10) {
			builder.setPositiveButton(getString(R.string.finish), new NoticeDialogListener(this));
		} else if(id < 20) {
			builder.setPositiveButton(getString(R.string.dialog_ok), new ConfirmDialogOkListener(this));
			builder.setNegativeButton(getString(R.string.cancel), new ConfirmDialogCancelListener(this));
		} else if(id < 30) {
			builder.setPositiveButton(getString(R.string.dialog_app_ok), new AppDialogOkListener(this));
			builder.setNegativeButton(getString(R.string.dialog_app_cancel), new AppDialogCancelListener(this));
		} else if(id < 40) {
			builder.setPositiveButton(getString(R.string.dialog_app_ok), new LinkDialogOkListener(this));
			builder.setNegativeButton(getString(R.string.dialog_app_cancel), new LinkDialogCancelListener(this));
		} else if( id == DIALOG_APP_LINK) {
			//カスタムダイアログ：アプリ連携
			LayoutInflater inflater = LayoutInflater.from(MainActivity1.this);
			// The custom view is given to the builder, which keeps the title and message set
			// above.
			View view = inflater.inflate(R.layout.activity_dialog_link,(ViewGroup)findViewById(R.id.dialogLinkLayout));
			ImageView closeIcon = (ImageView)view.findViewById(R.id.ImageView_close);
			closeIcon.setImageResource(R.drawable.cf_cross1);
			ImageView linkImage = (ImageView)view.findViewById(R.id.ImageView_link_img);
			// imageName must be non-null here; when it is empty, no image is loaded and the
			// layout's default stays.
			if (!marketInfo.imageName.equals("")) {
				linkImage.setImageDrawable(BitmapDrawable.createFromPath(ImagePaths.imageDir + marketInfo.imageName));
			}
			Button button = (Button)view.findViewById(R.id.btnCloseApp);
			Button browseButton = (Button)view.findViewById(R.id.btnBrowseApp);
			button.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View view) {
					// Closing goes through the overridden finish, which also sets the exit flag.
					MainActivity1.this.finish();
				}
			});
			browseButton.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View view) {
					Uri uri = Uri.parse("market://details?id="+marketInfo.packageName);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					MainActivity1.this.startActivity(intent);
				}
			});
			button = (Button)view.findViewById(R.id.btnCancelDialog);
			button.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View view) {
					// dismissDialog keeps the dialog cached, so pressing back again reuses the
					// same view.
					MainActivity1.this.dismissDialog(DIALOG_APP_LINK); 
				}
			});
			builder.setView(view);
			
		} else if (id == DIALOG_EXIT) {
			// The exit dialog replaces the stored message with a fixed string, but its title still
			// comes from dialogTitle.
			builder.setMessage(getString(R.string.camera_back_while_exit));
			builder.setPositiveButton(getString(R.string.finish), new ExitDialogOkListener(this));
			builder.setNegativeButton(getString(R.string.cancel), new ExitDialogCancelListener(this));
		}
		return builder.create();
	}
	
	/**
	 * 終了時の処理
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// GC発動
		if (!keepAlive) {
			// Views are released only while keepAlive is false; setKeepAlive turns this off.
			View topLayout = findViewById(R.id.toplayout);
			releaseViews(topLayout);
			System.gc();
		}
	}
	
	/**
	 *  アクティビティ 再起動時処理
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if(clickLocked) clickLocked = false;
		
		try {
			// The layout is set again on every resume, so earlier view references and listeners go
			// stale and are looked up again below. On an Exception or OutOfMemoryError, a
			// collection is requested and the inflation is tried once more; a second failure is
			// not caught.
			setContentView(R.layout.activity_main1);	//toplayoutの設定
		} catch(Exception | OutOfMemoryError e) {
			Log.d("OOM", "GC");
			System.gc();
			setContentView(R.layout.activity_main1);	//toplayoutの設定
		}
		
		// A pending finish from a passed-back capture result takes priority, and lastRequestCode
		// is cleared so that a later launch can forward a capture request again.
		if (DitaCommonActivity.finishRequested) {
			DitaCommonActivity.finishRequested = false;
			DitaCommonActivity.lastRequestCode = 0;
			finish();
		} else {
			// A launch with ACTION_IMAGE_CAPTURE is forwarded with its extras to CameraActivity as
			// request 102, unless lastRequestCode already equals 102.
			if (DitaCommonActivity.lastRequestCode != 102) {
				Intent startIntent = getIntent();
				String action = startIntent.getAction();
				Bundle extras = startIntent.getExtras();
				if (action != null && action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)) {
					Intent intent = new Intent(getApplicationContext(), CameraActivity.class);
					intent.setAction(action);
					if (extras != null) intent.putExtras(extras);
					startActivityForResult(intent, 102);
				}
			}
		}

		//ボタンのレイアウト
		cameraButton = (ImageButton)findViewById(R.id.dita_camera_button);
		// The button fields are refreshed from the new layout, and onClick compares views by
		// identity against these fields.
		pickButton = (ImageButton)findViewById(R.id.dita_pic_button);
		userInfoButton = (ImageButton)findViewById(R.id.dita_userInfo_button);
		helpButton = (ImageButton)findViewById(R.id.dita_help_button);
		siteButton = (ImageButton)findViewById(R.id.dita_site_button);
		feedbackButton = (ImageButton)findViewById(R.id.dita_feedback_button);
		
		cameraButton.setOnClickListener(this);
		pickButton.setOnClickListener(this);
		userInfoButton.setOnClickListener(this);
		helpButton.setOnClickListener(this);
		siteButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		
		adManager.e();

	}
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));

		// The analytics session always starts here and ends in onStop, but events are logged only
		// for a non-null, non-empty user id.
		SessionInfo session = sessionHolder.getSessionInfo();
		if (session.userId != null && !session.userId.equals("")) {
			Map<String,String> params = new HashMap<String,String>();
			Locale locale = Locale.getDefault();
			// The key is used as spelled; the value is the three-letter ISO country code of the
			// default locale, for example JPN for Japan.
			params.put("Langage", locale.getISO3Country());
			FlurryAgent.setUserId(session.userId);
			FlurryAgent.logEvent("Top", params);
			FlurryAgent.onPageView();
			FlurryAgent.setReportLocation(false);			
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * UIスレッドでの処理: 1 フォント取得完了、2 利用回数超過、3 最新画像のパス取得
	 */
	static class MainHandler extends Handler {
		/**
		 * Holds the activity strongly; uiHandler is created along with the activity, so messages
		 * are handled on the looper of the thread that built it.
		 */
		private final MainActivity1 activity;

		MainHandler(MainActivity1 activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 取得に失敗したフォントがあれば再取得を確認する
				if (activity.failedCount > 0) {
					activity.dialogTitle = activity.getString(R.string.font_download_title);
					activity.dialogMessage = activity.getString(R.string.font_download_failed);
					activity.showDialog(10);
				}
				break;
			case 2:
				activity.dialogTitle = activity.getString(R.string.usage_limit_title);
				activity.dialogMessage = activity.getString(R.string.usage_limit_message);
				// Dialog 1 has a single finish button.
				activity.showDialog(1);
				break;
			case 3:
				activity.dialogTitle = activity.getString(R.string.latest_image_title);
				activity.dialogMessage = activity.latestPath;
				// Removing the dialog first discards the cached one, so the new path appears as
				// its message.
				activity.removeDialog(30);
				activity.showDialog(30);
				break;
			}
		}
	}

	/**
	 * Linnoからの通知: 準備完了、フォント1件の取得結果、最新画像のパス
	 */
	static class MainLinnoListener implements LinnoListener {
		static final int TYPE_READY = com.cf.linno.android.q.READY;
		static final int TYPE_FONT = com.cf.linno.android.o.FILE;
		/**
		 * Path results use the literal type 2 and carry the path under the key "path".
		 */
		static final int TYPE_PATH = 2;

		private final MainActivity1 activity;

		MainLinnoListener(MainActivity1 activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(boolean success, int type, HashMap<String, Object> result) {
			// A ready result posts the usage check, with the limit from R.integer.usage_limit, and
			// then starts a font round.
			if (type == TYPE_READY) {
				activity.checkUsageLimit(activity.getResources().getInteger(R.integer.usage_limit));
				activity.downloadMissingFonts();
			} else if (type == TYPE_FONT) {
				// Each font result counts down pendingCount; because the test is <= 0, any result
				// that arrives after reaching zero also posts a done message.
				activity.pendingCount--;
				if (!success) {
					activity.failedCount++;
				}
				if (activity.pendingCount <= 0) {
					activity.sendDoneMessage();
				}
			} else if (type == TYPE_PATH && result != null) {
				// A missing "path" key yields null, which setLatestPath ignores.
				activity.setLatestPath((String) result.get("path"));
			}
		}
	}

	/** お知らせ: 終了 */
	static class NoticeDialogListener implements DialogInterface.OnClickListener {
		private final MainActivity1 activity;

		NoticeDialogListener(MainActivity1 activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			activity.finish();
		}
	}

	/** 確認OK: フォントを再取得する */
	static class ConfirmDialogOkListener implements DialogInterface.OnClickListener {
		private final MainActivity1 activity;

		ConfirmDialogOkListener(MainActivity1 activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The retry requests only the files still absent, because downloadMissingFonts rescans
			// the font directory.
			activity.retryCount++;
			activity.downloadMissingFonts();
		}
	}

	/** 確認キャンセル */
	static class ConfirmDialogCancelListener implements DialogInterface.OnClickListener {
		/**
		 * The cancel listeners ignore the activity argument and only dismiss the dialog.
		 */
		ConfirmDialogCancelListener(MainActivity1 activity) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 連携アプリOK: マーケットを開く */
	static class AppDialogOkListener implements DialogInterface.OnClickListener {
		private final MainActivity1 activity;

		AppDialogOkListener(MainActivity1 activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.marketInfo.packageName)));
		}
	}

	/** 連携アプリキャンセル */
	static class AppDialogCancelListener implements DialogInterface.OnClickListener {
		AppDialogCancelListener(MainActivity1 activity) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** リンクOK: 最新の画像を開く */
	static class LinkDialogOkListener implements DialogInterface.OnClickListener {
		private final MainActivity1 activity;

		LinkDialogOkListener(MainActivity1 activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(activity.latestPath)), "image/*");
			activity.startActivity(intent);
		}
	}

	/** リンクキャンセル */
	static class LinkDialogCancelListener implements DialogInterface.OnClickListener {
		LinkDialogCancelListener(MainActivity1 activity) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 終了OK */
	static class ExitDialogOkListener implements DialogInterface.OnClickListener {
		private final MainActivity1 activity;

		ExitDialogOkListener(MainActivity1 activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Goes through the overridden finish, which sets the exit flag.
			activity.finish();
		}
	}

	/** 終了キャンセル */
	static class ExitDialogCancelListener implements DialogInterface.OnClickListener {
		ExitDialogCancelListener(MainActivity1 activity) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
}

/*
 * Handles push callbacks from GCM. Registration reports the device and registration ID through
 * Linno, but only after configure has set a tracker and a pushMode of MODE_SINGLE or MODE_DOUBLE.
 * onMessage parses the message extra as a type number and text, picks a title and a DummyActivity
 * target naming the activity to start, and stores the result in PushPreferences. It then shows the
 * notification directly, or hands the icon address to PushImageTask along with this service.
 * showNotification reads the pushSettings and pushIntent fields that onMessage set, so it must
 * follow onMessage on the same instance.
 */
package com.privinex.decopic;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import apps.android.dita.activity.PushActivity;
import apps.android.dita.data.prefs.PushPreferences;
import apps.android.dita.task.PushImageTask;

import com.cf.linno.android.AppInfoUtil;
import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoReporter;
import com.cf.linno.android.Tracker;
import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Push通知受信サービス
 */
public class GCMIntentService extends GCMBaseIntentService {
	public static int MODE_SINGLE = 1;
	public static int MODE_DOUBLE = 2;
	/**
	 * Stays 0 until configure runs. With 0, onRegistered reports nothing even when a tracker is
	 * set.
	 */
	public static int pushMode = 0;

	private PushPreferences pushSettings;
	/**
	 * Built in onMessage and wrapped by showNotification into the notification's PendingIntent.
	 */
	private Intent pushIntent;
	// 自前利用計測
	private LinnoReporter linnoReporter;
	private Linno linnoManager;
	public static Tracker linnoTracker;

    public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
    
	/**
	 * These are static fields, so they apply to every later service instance. Call this before
	 * registration so onRegistered can report.
	 */
	public static void configure(int mode, Tracker tracker) { 
		pushMode = mode;
		linnoTracker = tracker;
	}

	// 登録IDの受信
	@Override
	public void onRegistered(Context context, String registrationId) {
		// A null ID is only logged as an analytics event.
		if (registrationId != null) {
            final String appTag = getAppTag();
            String androidId = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            String modelName = Build.MODEL;
            String androidVer = Build.VERSION.RELEASE;

	    	// 自前計測
	    	linnoManager = Linno.getInstance();
	    	// The Linno singleton is initialised on every registration, but nothing is reported
	    	// unless configure supplied a tracker.
	    	linnoManager.init( context );

	        if (linnoTracker != null) {
	        	    linnoManager.setTracker(linnoTracker);
	     	        linnoReporter = linnoManager.getReporter();

	        	    // The two calls differ only in the final flag: false for MODE_SINGLE and true
	        	    // for MODE_DOUBLE.
	        	    if (pushMode == MODE_SINGLE) {
						linnoReporter.register(appTag, "1.4", androidId, modelName, registrationId,  "Android", androidVer, "enabled", "enabled", "enabled", false);
	        	    }else if(pushMode == MODE_DOUBLE){
						linnoReporter.register(appTag, "1.4", androidId, modelName, registrationId,  "Android", androidVer, "enabled", "enabled", "enabled", true);
	        	    }
	        }

		} else {
			logFlurryEvent("RegistrasionId is Null");
		}
	}

	// 登録解除
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		logFlurryEvent("Unregistered");
	}

	// エラー
	@Override
	public void onError(Context context, String errorId) {
		logFlurryEvent("Error errId:" + errorId);
	}

    @Override
	protected void onMessage(Context context, Intent intent) {
		// 設定値の取得
    	pushSettings = new PushPreferences(context);

		// Push通知受信可否
		if (!pushSettings.isPushEnabled()) {
			// Nothing is stored or shown while push is turned off in the preferences.
			return;
		}
		
		// 初期値設定
		pushIntent = new Intent();

		// 詳細データを取得
		if (intent.getExtras() == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		String message = extras.getString("message");

		if (message == null || "".equals(message)) {
			return;
		}

        // "種別,メッセージ" の形式
        if (message.indexOf(",") == -1 || !isNumeric(message.split(",")[0])) {
            // Requires a comma with an integer before it. Messages such as 'hello' or 'x,hello'
            // are dropped here.
            return;
        }
        String msg = null;
        int pushTypeId = 0;

            try {
                pushTypeId = Integer.parseInt(message.split(",")[0]);
				// The -1 limit keeps an empty trailing part: '20,' splits into '20' and '', so
				// index 1 exists and the empty text is rejected further down. A plain split would
				// give only one element. Only the part up to the second comma is kept, so '0,a,b'
				// gives 'a'.
				msg = message.split(",", -1)[1];
                if (pushTypeId == 10) {
                    // 10のときはバージョンチェックして切り替える
                    String minver =  intent.getExtras().getString("version_under");
                    // Versions are compared as digits with the dots removed. With version name
                    // 2.3.1 (231) and version_under 230, 230 < 231, so a well-formed
                    // over_version_message replaces the type and text. A non-numeric value on
                    // either side throws NumberFormatException and drops the whole message.
                    if (minver != null && Integer.parseInt(minver) < Integer.parseInt(AppInfoUtil.getVersionName(context).replace(".", ""))) {
                        String newMessage = intent.getExtras().getString("over_version_message");
                        if (newMessage != null && newMessage.indexOf(",") >= 0 && isNumeric(newMessage.split(",")[0])) {
                            pushTypeId = Integer.parseInt(newMessage.split(",")[0]);
        					msg = newMessage.split(",", -1)[1];
                        }

                    }

                }
            } catch (NumberFormatException ignore) {
                return;
            }
        
		String title = null;

		// Types 0, 1, 10, 20 and 40 each choose a title and the activity that DummyActivity is
		// told to start through kickclass. Any other number leaves title null and pushIntent
		// without a target, yet the message still goes on to be stored and shown.
		switch (pushTypeId) {
		case 0:
			title = context.getString(R.string.c2dm_all);
			pushIntent.setClass(context, DummyActivity.class);
			pushIntent.putExtra(
					"kickclass",
					"apps.android.dita.activity.MainActivity");
			break;
		case 1:
			title = context.getString(R.string.c2dm_all);
            pushIntent.setClass(context, DummyActivity.class);
			pushIntent.putExtra(
					"kickclass",
					"apps.android.dita.activity.SplashActivity");
			break;
		case 10:
			title = context.getString(R.string.c2dm_versionup);
			pushIntent.setClass(context, DummyActivity.class);
			pushIntent.putExtra(
					"kickclass",
					"apps.android.dita.activity.MainActivity");
			break;
		case 20:
			title = context.getString(R.string.c2dm_deco_notify);
			pushIntent.setClass(context, DummyActivity.class);
			pushIntent.putExtra(
					"kickclass",
					"apps.android.dita.activity.SplashActivity");
			break;
		case 40:
			title = context.getString(R.string.c2dm_magazine_notify);
			pushIntent.setClass(context, DummyActivity.class);
			pushIntent.putExtra(
					"kickclass",
					"apps.android.dita.activity.SplashActivity");
			break;
		case 50:
		    String packageName = extras.getString("packagename");
		    // Type 50 needs a packagename extra. After scanning every installed application, it
		    // notifies only when that package is not installed.
		    if (packageName != null && !"".equals(packageName)) {
    			PackageManager pm = context.getPackageManager();
    			List<ApplicationInfo> packages = pm
    					.getInstalledApplications(PackageManager.GET_META_DATA);
    
    			boolean notInstalled = true;
    			for (ApplicationInfo packageInfo : packages) {
    				if (packageName.equals(packageInfo.packageName)) {
    					notInstalled = false;
    				}
    			}

                if (notInstalled) {
					title = context.getString(R.string.c2dm_all);
					String param = extras.getString("page");
					pushIntent.setClass(context, DummyActivity.class);
					pushIntent.putExtra(
							"kickclass",
							"apps.android.dita.activity.RewardWebViewActivity");
					// The page extra goes both to RewardWebViewActivity and to the preferences,
					// and this happens before the empty-text check below.
					pushIntent.putExtra(
							"REWARD_PARAM", param);
    
					// リワードのページ指定は履歴に保持する
					pushSettings.setRewardPage(param);
                
                } else {
                    // すでにインストール済みの場合はリワードから除外
                    return;
                }
		    }else{
		        return;
            }
			break;
		default:
			break;

		}

		// configure Push notification
		if (msg == null || "".equals(msg)) {
			return;
		}
		// Type, title and text are stored before clearPushData runs. The fields below are
		// normalised so that an empty extra is saved as null.
		pushSettings.setHasPush(true);
		pushSettings.setPushType(pushTypeId);
		pushSettings.setTitle(title);
		pushSettings.setMessage(msg);
		String action = extras.getString("action") == null || "".equals(extras.getString("action")) ? null : extras.getString("action");
		String actionUserId = extras.getString("action_user_id") == null || "".equals(extras.getString("action_user_id")) ? null : extras.getString("action_user_id");

		String postId = extras.getString("post_id") == null || "".equals(extras.getString("post_id")) ? null : extras.getString("post_id");
		String postUserId = extras.getString("post_user_id") == null || "".equals(extras.getString("post_user_id")) ? null : extras.getString("post_user_id");

		String pname = extras.getString("pname") == null || "".equals(extras.getString("pname")) ? null : extras.getString("pname");

        // 前回の値をクリア
		pushSettings.clearPushData();
		
		pushSettings.setAction(action);
		pushSettings.setActionUserId(actionUserId);
		pushSettings.setPostId(postId);
		pushSettings.setPostUserId(postUserId);
		pushSettings.setPname(pname);
		
		String small = extras.getString("icn_img");

		Map<String, String> iconDatas = new HashMap<String, String>();
		// The icon is fetched only when it is non-empty, not the literal 'null', and the device is
		// at API 11 or later. Otherwise the plain notification is shown at once with an empty
		// bitmap map.
		if (small != null && !"null".equals(small) && !"".equals(small)
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			iconDatas.put("icn_img", small);
		}
		if (iconDatas.size() > 0) {
			PushImageTask imageTask = new PushImageTask(context, this, iconDatas);
			imageTask.execute("");
		} else {
			showNotification(context, new HashMap<String, Bitmap>());
		}
	}

	/**
	 * Analytics failures are swallowed so they never interrupt the push callbacks.
	 */
	private void logFlurryEvent(String message) {
		try {
			FlurryAgent.logEvent(message);
		} catch (Exception e) {}
	}

	public void showNotification(Context context, Map<String, Bitmap> datas) {
		// Uses request code 0 with FLAG_UPDATE_CURRENT, so an existing matching PendingIntent has
		// its extras replaced by those of pushIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// 通知作成
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setContentIntent(pendingIntent)
	            .setSmallIcon(R.drawable.icon)
				.setContentTitle(pushSettings.getTitle())
				.setContentText(pushSettings.getMessage()).setWhen(System.currentTimeMillis())
	            .setAutoCancel(true);

		// サウンド・バイブ通知
		if (pushSettings.isSoundEnabled() && pushSettings.isVibrationEnabled()) {
			// Sound and vibration are chosen independently. With both off, no defaults are set and
			// the notification is silent.
			builder.setDefaults(Notification.DEFAULT_ALL);
		} else if (pushSettings.isSoundEnabled() && !pushSettings.isVibrationEnabled()) {
			builder.setDefaults(Notification.DEFAULT_SOUND);
		} else if (pushSettings.isVibrationEnabled() && !pushSettings.isSoundEnabled()) {
			builder.setDefaults(Notification.DEFAULT_VIBRATE);
		}

		Notification notification = null;
		// The custom layout is used only when an icon bitmap arrived. In both branches the push
		// type is the notification ID, so a new push of the same type replaces the one shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && datas.containsKey("icn_img")) {
			notification = builder.build();
			notification.contentView = buildBigPushView(context, false, datas);
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.notify(pushSettings.getPushType(), notification);
		} else {
			// support version
			NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
			notificationManagerCompat.notify(pushSettings.getPushType(), builder.build());
		}

		// release memory
		Iterator<String> keys = datas.keySet().iterator();
		// Bitmaps are recycled and the map is cleared after posting, so the caller's map is empty
		// on return.
		while (keys.hasNext()) {
			String key = keys.next();
			if (datas.get(key) != null && !datas.get(key).isRecycled()) {
				datas.get(key).recycle();
			}
		}
		
		if (datas != null) {
			datas.clear();
		}

		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// When the screen is off, PushActivity is also started through a PendingIntent, in
		// addition to the wake lock below.
		if (!powerManager.isScreenOn()) {
			PendingIntent pendingLK = PendingIntent.getActivity(context, 0,
					new Intent(context, PushActivity.class),PendingIntent.FLAG_UPDATE_CURRENT);
			try {
				pendingLK.send();
			} catch (PendingIntent.CanceledException e) {
				e.printStackTrace();
			}
		}
		
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
				PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, context
						.getString(R.string.app_name));
		// The timeout releases the lock after 5000 ms, and ON_AFTER_RELEASE keeps the screen on a
		// little longer after that.
		wakeLock.acquire(5000);

		// 40の通知で、アプリが前面にある場合は保存した通知データをクリアする
		if (pushSettings.getPushType() == 40
				&& isAppInForeground(context)) {
			// A type 40 push that arrives while the app is in front leaves no stored data behind,
			// though its notification has already been posted.
			pushSettings.clearPushData();
		}
	}

	@SuppressLint("NewApi")
	private RemoteViews buildBigPushView(Context context, boolean expand,
			Map<String, Bitmap> datas) {
		// Falls back to the app icon when no icn_img bitmap is in the map. The only caller passes
		// expand as false, so expand_img is never set here.
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.custom_big_push_layout);
		views.setTextViewText(R.id.title, pushSettings.getTitle());
		views.setTextViewText(R.id.message, pushSettings.getMessage());

		if (datas.containsKey("icn_img")) {
			views.setImageViewBitmap(R.id.big_icon, datas.get("icn_img"));
		} else {
			views.setImageViewBitmap(R.id.big_icon, BitmapFactory
					.decodeResource(context.getResources(), R.drawable.icon));
		}

		// 拡張写真のセット（expand_imgキーが登録されていた場合のみ）
		if (expand && datas.containsKey("expand_img")) {
			views.setImageViewBitmap(R.id.big_picture, datas.get("expand_img"));
		}
		
		return views;
	}

	/**
	 * True for any string Integer.parseInt accepts, such as '-5' or '+5'. False for empty strings,
	 * decimals and values beyond the int range.
	 */
	public boolean isNumeric(String str) {
		boolean result;
		try {
			Integer.parseInt(str);
			result = true;
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

    // ビルド種別ごとのアプリタグ
    private String getAppTag() {
        // '2'.equals('2') always holds, so this returns DECOPIC.
        String currentTag = "";
        if ( "2".equals("2")) {
                currentTag = "DECOPIC";
        }else if ( "2".equals("3") ) {
                currentTag = "DECOPIC_for_au";
        }else if ( "2".equals("5") ) {
                currentTag = "DECOPIC_for_Samsung";
        }
        return currentTag;
    }

	/**
	 * True if this app owns the top activity of any of up to five running tasks, not only the
	 * front task.
	 */
	private boolean isAppInForeground(Context context) {
	    boolean isForeground = false;
	    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(5);
	    if (runningTasks != null) {
		    Iterator<ActivityManager.RunningTaskInfo> iterator = runningTasks.iterator();
	    
		    while(iterator.hasNext()){
		         ActivityManager.RunningTaskInfo taskInfo = iterator.next();
	    
		         if(taskInfo.topActivity.getPackageName().equals(context.getPackageName())){
		              isForeground = true;   
		         }
	    	}
	    }
		return isForeground;
	}
}

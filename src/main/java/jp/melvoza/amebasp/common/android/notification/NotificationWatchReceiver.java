/*
 * Polls a server for game notifications and posts them as Android status-bar notifications. Each
 * broadcast advances a shared counter, and only every Nth one goes on to check game id, network,
 * account mode and OAuth token. Work then runs in order on one static background thread. Settings
 * are re-fetched when none are cached or the cached copy predates the current hour, and then the
 * latest message is fetched. The message becomes a notification whose tap action comes from its
 * action type, with an icon loaded over the network and cached by URL; the message is then deleted
 * on the server. Every step relies on ServiceUtil.holdActivity being set.
 */
package jp.melvoza.amebasp.common.android.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import jp.melvoza.amebasp.common.android.oauth.MelvozaOAuthManagerAndroidImpl;
import jp.melvoza.amebasp.common.android.util.NetworkUtil;
import jp.melvoza.amebasp.common.android.util.ResourceUtil;
import jp.melvoza.amebasp.common.android.util.ServiceUtil;
import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.game.AccountMode;
import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityConst;
import jp.melvoza.amebasp.common.notification.MessageDto;
import jp.melvoza.amebasp.common.notification.NotificationSettingDto;
import jp.melvoza.amebasp.common.notification.ReceiveMessageResult;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

import net.arnx.jsonic.JSON;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.io.IOUtils;

public class NotificationWatchReceiver extends BroadcastReceiver {
	
	static final String TAG = NotificationWatchReceiver.class.getSimpleName();

	/**
	 * Incremented once per received message and joined to the message type to form the
	 * notification id, so ids differ between messages.
	 */
	protected static final AtomicInteger sequence = new AtomicInteger(100);
	
	/**
	 * Insertion-ordered, so iteration during eviction meets the oldest entries first; reads and
	 * writes go through the read/write lock below.
	 */
	private static LinkedHashMap<String, Bitmap> cacheMap = new LinkedHashMap<String, Bitmap>();

	/**
	 * When the cache already holds this many bitmaps, the next put first evicts CACHE_REMAIN_SIZE
	 * of the oldest entries.
	 */
	private static final int CACHE_MAX_SIZE = 100;

	private static final int CACHE_REMAIN_SIZE = 50;

	private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock(false);
	
	/**
	 * Starts equal to RECEIVE_INTERVAL, so the first broadcast after class load passes the
	 * interval gate.
	 */
	private static volatile int receiveInterval = MelvozaOAuthConst.RECEIVE_INTERVAL;

	/**
	 * Static and single-threaded, so settings fetches, message fetches and notification posting
	 * from all receiver instances run one at a time in submission order.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();

	private Context context = null;

	private Intent intent = null;

	public NotificationWatchReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (MelvozaSPGameAuthorityConst.GAME_ID == null) {
			SpLog.d(TAG, "ゲームが定義されていないので通知受信処理を抜けます。");
			return;
		}
		SpLog.d(TAG, "NotificationWatchReceiver　onReceive!!　GAME_ID="
				+ MelvozaSPGameAuthorityConst.GAME_ID + ", RECEIVE_INTERVAL="
				+ MelvozaOAuthConst.RECEIVE_INTERVAL + ", receiveInterval=" + receiveInterval);
		
		// 通知受信ポーリング（送信間隔）　値が「0」の場合、ポーリングが無効
		if (MelvozaOAuthConst.RECEIVE_INTERVAL == 0) {
			SpLog.d(TAG, "通知受信を行う間隔に0が設定されているので処理を抜けます。");
			return;
		}

		// Example with RECEIVE_INTERVAL 3: call 1 sees 3 and proceeds, resetting to 1; calls 2 and
		// 3 bump it to 2 and then 3 and return; call 4 proceeds. The slot is consumed even if a
		// later check below aborts.
		if (receiveInterval != MelvozaOAuthConst.RECEIVE_INTERVAL) {
			receiveInterval++;
			SpLog.d(TAG, "onReceive End");
			return;
		} else {
			receiveInterval = 1;
		}

		// Activityが取れなかった場合、処理を抜ける
		if(ServiceUtil.holdActivity == null){
			SpLog.d(TAG, "ServiceUtilのActivityがnullでした。");
			SpLog.d(TAG, "onReceive End");
			return;
		}
		
		// Built from holdActivity, so the null check above must come first.
		final MelvozaOAuthManager manager = new MelvozaOAuthManagerAndroidImpl(ServiceUtil.holdActivity);

		final boolean isConnected = NetworkUtil.isConnected(context);
		if (!isConnected) {
			SpLog.d(TAG, "オフラインなので通知受信処理をスキップします。");
			return;
		}

		// Amebaモードでない、またはOAuthトークンが無効な場合は抜ける
		if (manager.getMode() != AccountMode.AMEBAMODE || !manager.isAvailableOAuthToken()) {
			SpLog.d(TAG, "OAuthのトークンが有効でないので通知受信処理をスキップします。");
			SpLog.d(TAG, "onReceive End");
			return;
		}

		SpLog.d(TAG, "通知受信処理を開始します。");

		// プリファレンスマネージャーの生成
		final NotificationPreferenceManager preferenceManager = new NotificationPreferenceManager(ServiceUtil.holdActivity);

		String lastMelvozaId = preferenceManager.getLastMelvozaId();
		String melvozaId = manager.getLoginUserMelvozaId();

		// 最後にログインしたAmebaIDがnull、または空の場合
		if (lastMelvozaId == null || lastMelvozaId.length() == 0) {
			preferenceManager.saveLastMelvozaId(melvozaId);
		} else if (!lastMelvozaId.equals(melvozaId)) {
			// 最後にログインしたAmebaIDと一致しない場合
			preferenceManager.saveDataGetLastTime(0L);
			preferenceManager.saveLastMelvozaId(melvozaId);
		}

		// 通知設定情報を取得
		preferenceManager.getNotificationSetting();
		
		// 最終キャッシュ時間更新時間（キャッシュなし：0L、キャッシュあり：long）
		long dataGetLastTime = preferenceManager.getDataGetLastTime();

		// 通知受信処理初回実行
		if (dataGetLastTime == 0L) {
			SpLog.d(TAG, "通知受信処理の初回実行！");
			execute(new Runnable() {
				@Override
				public void run() {
					getNotificationSettingAndReceiveMessage(manager);
				}
			});
		} else {
			SpLog.d(TAG, "通知設定をみて受信処理を行う");

			// 1時間ごとにキャッシュを更新する
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.get(Calendar.HOUR_OF_DAY);
			long startTime = calendar.getTimeInMillis();

			if (dataGetLastTime < startTime) {

				SpLog.d(TAG, "最終取得日時 = " + new Date(dataGetLastTime) + " // startTime = " + new Date(startTime));
				SpLog.d(TAG, "1時間ごとにキャッシュを更新します");
				execute(new Runnable() {
					@Override
					public void run() {
						getNotificationSettingAndReceiveMessage(manager);
					}
				});
			} else {
				SpLog.d(TAG, new Date(dataGetLastTime) + " ////" + new Date(startTime));
				SpLog.d(TAG, "キャッシュの期間内なので受信処理を実行");
				execute(new Runnable() {
					@Override
					public void run() {
						receiveMessage(manager);
					}
				});
			}
		}
		SpLog.d(TAG, "onReceive End");
	}

	//非同期処理の実行
	final void execute(Runnable command) {
		executor.execute(command);
	}

	/**
	 * On success the settings and a timestamp are stored before receiveMessage is queued, so that
	 * task reads the fresh settings. On failure nothing is stored or queued, so the next passing
	 * broadcast retries the fetch.
	 */
	final void getNotificationSettingAndReceiveMessage(final MelvozaOAuthManager manager) {
		// プリファレンスマネージャーの生成
		final NotificationPreferenceManager preferenceManager = new NotificationPreferenceManager(ServiceUtil.holdActivity);

		MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(manager);
		client.getNotificationSetting(new MelvozaOAuthRequestListener<NotificationSettingDto>() {
			@Override
			public void onSuccess(NotificationSettingDto result) {
				// 通知設定情報保存
				preferenceManager.saveNotificationSetting(result);

				// 最終取得日時を保存（長さ：msec）
				preferenceManager.saveDataGetLastTime(System.currentTimeMillis());

				execute(new Runnable() {
					
					@Override
					public void run() {
						receiveMessage(manager);
					}
				});
			}

			@Override
			public void onFailure(Throwable e) {
				SpLog.d(TAG, "通知設定情報取得処理でエラーが発生しました。", e);
			}
		});
	}

	/**
	 * Returns true when a message may be shown: either no window is set, or the current time lies
	 * outside the from–to window. Times are compared as HHMM integers, with the current minute
	 * rounded up whenever seconds or milliseconds are non-zero. Windows that cross midnight are
	 * handled by adding 2400. Example: from 22, to 6 gives 2200 and 3000. At 01:30:10 the values
	 * become 2500 and 2631, which is inside the window, so the result is false. At 12:00:00.000
	 * the value is 3600, which is outside, so the result is true.
	 */
	private boolean canReceiveTimeRange(NotificationSettingDto notificationSetting) {
		// 時間帯指定がない、または指定された時間帯の外であればtrueを返す
		boolean ret = true;
		// 受信時間帯指定の有無
		if (notificationSetting.getFromTime() != null && notificationSetting.getToTime() != null) {
			
			Calendar nowTime = Calendar.getInstance();
			
			int hour = nowTime.get(Calendar.HOUR_OF_DAY);
			int nowTimeRangeHH = hour * 100;
			int nowTimeRangeSS = nowTime.get(Calendar.SECOND);
			int nowTimeRangeMS = nowTime.get(Calendar.MILLISECOND);
			int nowTimeRangemm = 0;
			
			// 00秒かつ00msecの場合
			if (nowTimeRangeSS <= 0 && nowTimeRangeMS <= 0) {
				nowTimeRangemm = nowTimeRangeHH + nowTime.get(Calendar.MINUTE);
			} else {
				// 分も進めた状態で時間帯をセットする
				if (nowTime.get(Calendar.MINUTE) == 59) {
					// Minute 59 with leftover seconds rolls into the next hour, e.g. 10:59:30
					// becomes 1100.
					nowTimeRangemm = nowTimeRangeHH + 100;
				} else {
					nowTimeRangemm = nowTimeRangeHH + nowTime.get(Calendar.MINUTE) + 1;
				}
			}

			int fromTime = notificationSetting.getFromTime().intValue() * 100;
			int toTime = notificationSetting.getToTime().intValue() * 100;

			// A from hour later than the to hour means the window spans midnight, so the end moves
			// into the next day's range.
			if (fromTime > toTime) {
				toTime += 2400;
			}
			// Before the from hour, the current time is treated as next day so it can fall in a
			// midnight-spanning window.
			if (fromTime > nowTimeRangeHH) {
				nowTimeRangeHH = nowTimeRangeHH + 2400;
				nowTimeRangemm = nowTimeRangemm + 2400;
			}

			boolean canReceive = fromTime <= nowTimeRangeHH && nowTimeRangemm <= toTime;
			ret = !canReceive;
		}
		return ret;
	}

	/**
	 * Reads the stored settings and stops if receiving is refused, if the message-type flag is 0
	 * when GAME_ID is 0, or if the time window blocks it. Otherwise it fetches one message, and on
	 * success queues sendNotification with a fresh id.
	 */
	final void receiveMessage(final MelvozaOAuthManager manager) {
		SpLog.d(TAG, "受信処理を呼び出します。");
		// 通知設定を取得
		NotificationSettingDto notificationSetting =
				new NotificationPreferenceManager(ServiceUtil.holdActivity).getNotificationSetting();

		if (!notificationSetting.getNotificationApproval()) {
			SpLog.d(TAG, "受信拒否中なので処理を抜けます。");
			return;
		}

		// アプリ判定（アメーバスマートフォンゲーム、またはアプリ）
		final boolean isMelvozaApp = (MelvozaSPGameAuthorityConst.GAME_ID == 0);

		// アメーバアプリの場合
		if (isMelvozaApp) {
			// メッセージ種別毎通知が「0」なので処理を抜ける
			if (notificationSetting.getApprovalMessageType() == 0) {
				SpLog.d(TAG, "アメーバアプリでかつメッセージ種別毎通知が「0」なので処理を抜けます。");
				return;
			}
		}

		if (!canReceiveTimeRange(notificationSetting)) {
			SpLog.d(TAG, "受信時間の範囲外なので処理を抜けます。");
			return;
		}

		// 最新のメッセージを取得
		MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(manager);
		client.receiveMessage(new MelvozaOAuthRequestListener<ReceiveMessageResult>() {
			
			@Override
			public void onSuccess(final ReceiveMessageResult result) {
				execute(new Runnable() {
					@Override
					public void run() {
						int messageType = result.getMessageType();

						int count = sequence.incrementAndGet();
						// The digits are concatenated rather than added: type 2 and count 101 give
						// "2101", which is id 2101.
						int notificationId = Integer.parseInt("" + messageType + count);
						sendNotification(result, notificationId, manager);
					}
				});
			}

			@Override
			public void onFailure(Throwable e) {
				SpLog.d(TAG, "receiveMessage.onFailure", e);
				// 失敗時は何もしない
			}
		});
	}

	/**
	 * Builds and posts one notification for a received message, then asks the server to delete
	 * that message. Types 2 to 4 with a null action return early, so nothing is posted and no
	 * delete is requested.
	 */
	final void sendNotification(final ReceiveMessageResult result, final int notificationId, final MelvozaOAuthManager manager) {
		NotificationManager notificationManager = (NotificationManager)ServiceUtil.holdActivity.getSystemService(Context.NOTIFICATION_SERVICE);

		CharSequence contentTitle = result.getGameName() + "からの通知";
		// ステータスバーに表示されるテキスト割り当て
		CharSequence tickerText = contentTitle;

		// ステータスバーに表示される小さいアイコン割り当て（amebasp_iconがなければiconを使う）
		Integer resourceId = ResourceUtil.getResource(ServiceUtil.holdActivity, "drawable").get("amebasp_icon");
		// Falls back to the "icon" drawable when the app has no "amebasp_icon" drawable.
		if (resourceId == null) {
			resourceId = ResourceUtil.getResource(ServiceUtil.holdActivity, "drawable").get("icon");
		}

		Notification notification = new Notification(resourceId, tickerText, System.currentTimeMillis());

		// メッセージを整形
		MessageDto dto = JSON.decode(result.getMessage().replaceAll("\\\\\"", "\""), MessageDto.class);

		// 1.なにもしない 2.コンテナ起動 3.WEBアプリ起動 4.クラスを指定してActivityを起動
		PendingIntent pendingIntent = null;
		// Type 1 and any unknown type get an intent naming only this package. Type 2 uses the
		// action string as the Intent action. Type 3 opens the action as a URL with ACTION_VIEW.
		// Type 4 starts the class named by the action.
		if (1 == dto.getActionType()) {
			// 何もしない
			pendingIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, createEmptyIntent(), 0);
		} else if (2 == dto.getActionType()) {
			// コンテナ起動
			// コンテナActivityへのIntent作成
			if (dto == null || dto.getAction() == null) {
				return;
			}
			Intent containerIntent = new Intent(dto.getAction());
			String extendInfo = dto.getExtendInfo();
			if (extendInfo != null && extendInfo.length() != 0) {
				// 拡張情報をつける
				containerIntent.putExtra("extendInfo", extendInfo);
			}
			containerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			pendingIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, containerIntent, 0);
		} else if (3 == dto.getActionType()) {
			// ウェブアプリ起動
			if (dto == null || dto.getAction() == null) {
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(dto.getAction()));
			String extendInfo = dto.getExtendInfo();
			if (extendInfo != null && extendInfo.length() != 0) {
				// 拡張情報をつける
				intent.putExtra("extendInfo", extendInfo);
			}
			
			pendingIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, intent, 0);
		} else if (4 == dto.getActionType()) {
			// クラスを指定してActivity起動
			if (dto == null || dto.getAction() == null) {
				return;
			}
			// クラスを指定してActivity起動
			Intent classIntent = null;
			boolean classExist = false;
			try {
				classIntent = new Intent(ServiceUtil.holdActivity, Class.forName(dto.getAction()));
				String extendInfo = dto.getExtendInfo();
				if (extendInfo != null && extendInfo.length() != 0) {
					// 拡張情報をつける
					classIntent.putExtra("extendInfo", extendInfo);
				}
				classExist = true;
			} catch (ClassNotFoundException e) {
				classExist = false;
			}

			if (classExist) {
				classIntent.setAction(Intent.ACTION_VIEW);
				classIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				pendingIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, classIntent, 0);
			} else {
				// なにもしない
				pendingIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, createEmptyIntent(), 0);
			}
		} else {
			// それ以外も「何もしない」の動作にする
			pendingIntent = PendingIntent.getActivity(ServiceUtil.holdActivity, 0, createEmptyIntent(), 0);
		}

		if (pendingIntent != null) {
			//Contentテキスト割り当て
			CharSequence contentText = dto.getMessage();
			notification.setLatestEventInfo(ServiceUtil.holdActivity, result
					.getGameName(), contentText, pendingIntent);
			// Assigns the flags outright, so tapping dismisses the notification and any earlier
			// flags are dropped.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// 画像を任意のビューIDに配置します。
			RemoteViews expandedView = notification.contentView;

			// アイコン表示箇所のビューIDを取得
			Integer iconViewId = getIconViewId(notification.contentView);
			if (iconViewId != null) {
				// キャッシュ取得
				Bitmap cacheBitmap = getBitmapFromCache(result.getIconFileUrl());
				if (cacheBitmap == null) {
					try {
						HttpClient httpClient = new HttpClient();
						// The connect and read timeouts are the SDK's connection and socket
						// timeouts. Up to 3 retries are made, even for requests already sent.
						httpClient.getParams().setIntParameter(
								"http.connection.timeout",
								MelvozaOAuthConst.CONNECTION_TIMEOUT);
						httpClient.getParams().setIntParameter(
								"http.socket.timeout", MelvozaOAuthConst.SOCKET_TIMEOUT);
						httpClient.getParams().setParameter(
								"http.method.retry-handler",
								new DefaultHttpMethodRetryHandler(3, true));
						Bitmap bitmap = loadNetworkBitmap(result.getIconFileUrl(), httpClient);
						// Caching by URL lets later messages with the same icon skip the download.
						// A download or decode failure is swallowed, leaving the default icon
						// while the notification is still posted.
						putBitmapToCache(result.getIconFileUrl(), bitmap);
						expandedView.setImageViewBitmap(iconViewId, bitmap);
					} catch (Exception e) {
					}
				} else {
					expandedView.setImageViewBitmap(iconViewId, cacheBitmap);
				}
			}

			SpLog.d(TAG, "通知内容 Message:" + dto.getMessage() + ", ActionType:" + dto.getActionType() + ", Action:" + dto.getAction());
			// The id built in receiveMessage gives each message its own entry instead of replacing
			// the previous one.
			notificationManager.notify(notificationId, notification);
			SpLog.d(TAG, "端末へ通知");

			// Deletion is requested only after the notification is posted. Failure is only logged.
			MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(manager);
			client.deleteMessage(result.getNotificationId(), result.getMessageType(), new MelvozaOAuthRequestListener<Void>() {

				@Override
				public void onSuccess(Void result) {

					execute(new Runnable() {
						
						@Override
						public void run() {
						}
					});
				}

				@Override
				public void onFailure(Throwable throwable) {
					SpLog.d(TAG, "deleteMessage.onFailure", throwable);
				}
			});
		}
	}

	/**
	 * Uses reflection to read RemoteViews' private mActions list and returns the viewId of the
	 * first action whose methodName is "setImageResource", which is the icon view filled by
	 * setLatestEventInfo. If any field is missing or inaccessible, the error is logged and null is
	 * returned.
	 */
	private Integer getIconViewId(RemoteViews view) {
		try {
			Field actionsField = RemoteViews.class.getDeclaredField("mActions");
			actionsField.setAccessible(true);

			@SuppressWarnings("unchecked")
			List<Object> actions = (List<Object>) actionsField.get(view);
			for (Object action : actions) {
				Class<? extends Object> actionClass = action.getClass();
				Field methodNameField = actionClass.getDeclaredField("methodName");
				methodNameField.setAccessible(true);
				String actionName = (String) methodNameField.get(action);
				if ("setImageResource".equals(actionName)) {
					Field viewIdField = actionClass.getDeclaredField("viewId");
					viewIdField.setAccessible(true);
					return viewIdField.getInt(action);
				}
			}
		} catch (Exception e) {
			SpLog.d(TAG, "getIconViewId error", e);
		}

		return null;
	}

	/**
	 * The intent carries only the app's package and names no component.
	 */
	private static Intent createEmptyIntent() {
		return new Intent().setPackage(ServiceUtil.holdActivity.getPackageName());
	}

	/**
	 * Runs a GET and decodes the body as a bitmap. If the decoder returns null, for example for a
	 * non-image body, an IOException is thrown. Both finally blocks close the stream and release
	 * the connection even on failure.
	 */
	private static Bitmap loadNetworkBitmap(String url, HttpClient client) throws IOException {
		SpLog.d(TAG, url + " bitmap load start");

		GetMethod get = new GetMethod(url);
		try {
			client.executeMethod(get);
			BufferedInputStream bin = new BufferedInputStream(get.getResponseBodyAsStream(), 4 * 1023);
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(bin);
				if (bitmap == null) {
					throw new IOException("loadNetworkBitmap fail");
				}
				SpLog.d(TAG, url + " bitmap load success");
				return bitmap;
			} finally {
				IOUtils.closeQuietly(bin);
			}
		} finally {
			get.releaseConnection();
		}
	}

	/**
	 * The read lock lets lookups run concurrently. Because cacheMap keeps insertion order, get
	 * does not reorder entries.
	 */
	private static Bitmap getBitmapFromCache(final String url) {
		lock.readLock().lock();
		try {
			return cacheMap.get(url);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Example: with 100 entries, the next put removes the 50 oldest and then adds the new one,
	 * leaving 51. Keys are copied before removal so that iterating does not conflict with
	 * modifying the map. Putting a URL that is already cached replaces its bitmap but keeps its
	 * original position.
	 */
	private static void putBitmapToCache(final String url, final Bitmap bitmap) {
		lock.writeLock().lock();
		try {
			if (cacheMap.size() >= CACHE_MAX_SIZE) {
				SpLog.d(TAG, "cache refresh start");
				int count = CACHE_REMAIN_SIZE;
				for (String key : new ArrayList<String>(cacheMap.keySet())) {
					cacheMap.remove(key);
					if (--count <= 0) {
						break;
					}
				}
				SpLog.d(TAG, "cache refresh end");
			}

			cacheMap.put(url, bitmap);
		} finally {
			lock.writeLock().unlock();
		}
	}
}

/*
 * Handles push broadcasts whose "message" extra has the form "type,text". It stores the parsed
 * message in DecoStore and posts a status-bar notification. Types 0 and 10 open MainActivity or
 * MainActivity1, as AppSettings.useMainActivity decides, while types 1 and 20 open SplashActivity.
 * Any other type is still stored and notified, with a null title and an Intent that names no
 * class. When the app's package is on top of a recent task, the Intent is replaced with an empty
 * one before the notification is built.
 */
package com.privinex.decopic;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apps.android.dita.activity.MainActivity;
import apps.android.dita.activity.MainActivity1;
import apps.android.dita.activity.SplashActivity;
import apps.android.dita.data.store.DecoStore;
import apps.android.dita.data.store.AppSettings;

import java.util.List;

public class C2DMDataReceiver extends BroadcastReceiver {
	/**
	 * 通知から開く画面
	 */
	private Intent launchIntent;
	
	private DecoStore decoStore;
	
	private AppSettings appSettings;
	
	/**
	 * アプリがフォアグランドで動作しているかどうかを調べる
	 *
	 * @param context インテント経由で渡されたコンテキスト
	 * @return boolean アプリが動いているかどうか
	 */
	private static boolean isAppForeground(Context context) {
	  // Only the five most recent tasks are read.
	  List<ActivityManager.RunningTaskInfo> tasks =
		  ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(5);

	  boolean foreground = false;
	  if(tasks!=null){
		  // The method returns true if the top activity of any of these tasks belongs to this
		  // package, not only the first task.
		  for( ActivityManager.RunningTaskInfo info : tasks){
		  	String topPackageName = info.topActivity.getPackageName();
		  	if (topPackageName.equals(context.getPackageName()))
		  		foreground = true;
		  }
	  }
	  return foreground;
	}

	/**
	  * 文字列が数値かどうかチェックする
	  *
	  * @param numericStr チェック対象文字列
	  * @return boolean 判定結果（true：数値）
	  */
	 private static boolean isNumeric(String numericStr) {
	     try {
	     	// Accepts anything Integer.parseInt does, so "-3" and "+3" pass, while "", "1.5" and
	     	// "3000000000", which overflows int, return false.
	     	Integer.parseInt(numericStr);
	         return true;
	     } catch (NumberFormatException e) {
	         return false;
	     }
	 }


	@Override
	public void onReceive(Context context, Intent intent) {
		// Both helpers are built fresh from this broadcast's context on every receive.
		appSettings = new AppSettings(context);
		decoStore   = new DecoStore(context);
		
		int type;
		String title = null;
		
		launchIntent = new Intent();
		
		Bundle extras = intent.getExtras();
		/* 受信したメッセージを表示 */
		String message = extras == null ? null : extras.getString("message");
		
		// Messages that are missing, or without a comma or a numeric prefix, are dropped. For
		// "10,New" the type is 10 and the text is "New"; "10," gives an empty text. With "1,a,b"
		// only "a" is kept.
		if (message == null || message.indexOf(",") < 0 || !isNumeric(message.split(",")[0])) {
			return;
		}
		
		type = Integer.parseInt(message.split(",")[0]);
		// The -1 limit keeps trailing empty strings. Without it "10," would split to one element
		// and index 1 would throw.
		message  = message.split(",", -1)[1];
		// A type that matches no case still falls through to storing and notifying below.
		switch (type) {
			case 0:
				title = context.getString(R.string.c2dm_all);
				if(appSettings.useMainActivity()) {
					launchIntent.setClass(context, MainActivity.class);
				} else {
					launchIntent.setClass(context, MainActivity1.class);
				}
				break;
			case 1:
				title = context.getString(R.string.c2dm_all);
				launchIntent.setClass(context, SplashActivity.class);
				break;
			case 10:
				title = context.getString(R.string.c2dm_versionup);
				if(appSettings.useMainActivity()) {
					launchIntent.setClass(context, MainActivity.class);
				} else {
					launchIntent.setClass(context, MainActivity1.class);
				}
				break;
			case 20:
				title = context.getString(R.string.c2dm_deco_notify);
				launchIntent.setClass(context, SplashActivity.class);
				break;
			default:
				title = null;
				break;
		}
		
		// The message is saved before the foreground check, so it is recorded whether or not the
		// app is showing.
		decoStore.setNotificationReceived(true);
		decoStore.setNotificationType(type);
		decoStore.setNotificationTitle(title);
		decoStore.setNotificationMessage(message);
		
		// The classes set by the switch are discarded here, leaving an Intent with no target.
		if(isAppForeground(context)) {
			launchIntent = new Intent();
		}
		
		/* NotificationBar上に表示 */
        PendingIntent pending = PendingIntent.getActivity(context, 0, launchIntent, 0);
        NotificationManager notificationManager =
        	(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = new Notification();
        // FLAG_AUTO_CANCEL removes the notification from the bar once it is tapped.
        note.flags = Notification.FLAG_AUTO_CANCEL;
        note.icon = R.drawable.icon;
        note.tickerText = message;
        // The pending Intent runs when the notification is tapped. It is posted under the fixed id
        // 1, so each new push replaces the previous notification.
        note.setLatestEventInfo(context, title, message, pending);
        // 通知の実行
        notificationManager.notify(1, note);
    }
}

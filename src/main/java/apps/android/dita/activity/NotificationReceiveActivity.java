/*
 * Receives a notification tap, starts SplashActivity only when no running task of this app is
 * found with more than one activity, and always finishes itself right away.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

public class NotificationReceiveActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// アプリのタスクが動いていない場合はSplashActivityを起動する
		if (!isAppTaskRunning(getApplicationContext())) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
		} 
		
		// 終了
		finish();
	}
	
	/**
	 * アプリが動いているかチェックする
	 * @param context
	 * @return 自アプリのタスクに複数のActivityがある場合true
	 */
	private boolean isAppTaskRunning(Context context) {
		// ActivityManagerサービス
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// タスク情報を取得
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(30);
		// A null task list counts as not running, so the splash screen is started.
		if (tasks == null) {
			return false;
		}

		// Checks up to 30 tasks; the first whose top activity is in this package decides, and a
		// task holding a single activity counts as not running.
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.topActivity.getPackageName().equals(context.getPackageName())) {
				// 親以外のActivityが有るか否か
				return 1 < task.numActivities;
			}
		}

		return false;
	}
}

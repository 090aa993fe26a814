/*
 * Checks whether a given service class is among the services the ActivityManager reports as
 * running, by comparing fully qualified class names.
 */
package jp.melvoza.amebasp.common.android.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

import java.util.List;

public class ServiceUtil {

  /** ログ用TAG */
  private static final String TAG = ServiceUtil.class.getSimpleName();
  public static Activity holdActivity;


  /**
   * 指定したサービスがすでに起動済みかを確認する
   *
   * @param context
   *          現在のコンテキスト
   * @param serviceClass
   *          確認したい対象サービスのクラス
   * @return true:起動済み/false:未起動
   */
  public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Integer.MAX_VALUE puts no practical cap on the returned list, so every reported service is
    // scanned.
    List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
    for (RunningServiceInfo curService : services) {
      // Matching is by class name alone, so any reported running service with that name counts as
      // a match.
      if (serviceClass.getName().equals(curService.service.getClassName())) {
        return true;
      }
    }
    return false;
  }
}

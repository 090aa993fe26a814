/*
 * Reads the installed package's version name through PackageManager, falling back to a fixed
 * default when the package lookup fails.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class ApplicationInfoUtil {
  private ApplicationInfoUtil() {}

  /**
   * バージョン名を取得する
   *
   * @param context コンテキスト
   * @return バージョン名
   */
  public static String getVersionName(Context context) {
    // This default is returned only when NameNotFoundException is thrown; otherwise whatever
    // versionName the package reports is returned.
    String versionName = "1.0.0";
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      versionName = packageInfo.versionName;
    } catch (NameNotFoundException e) {
    }
    return versionName;
  }
}

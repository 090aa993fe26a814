/*
 * Builds, once per process, a read-only map from each nested class of the app's generated R class,
 * keyed by simple name, to its field names and Integer ids, found by reflection. getResource looks
 * up one type in that cache and returns an empty map instead of null.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * リソース関連の共通処理クラス.
 *
 */
public class ResourceUtil {

  private ResourceUtil() {}

  /** ログ用TAG */
  private static final String TAG = ResourceUtil.class.getSimpleName();

  /** アプリ内のリソース取得 */
  private static Map<String, Map<String, Integer>> resMap;

  /**
   * アプリ内のリソースを取得する
   */
  public static Map<String, Map<String, Integer>> getAllResource(Context context) {
    // The cache is rebuilt only while it is null or empty, so a failed lookup is retried on the
    // next call; this check is not synchronized.
    if (ResourceUtil.resMap == null || ResourceUtil.resMap.size() == 0) {
      try {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String rClassName = packageInfo.packageName + ".R";
        Class<?> clazz = Class.forName(rClassName);
        Class<?>[] classes = clazz.getClasses();
        Map<String, Map<String, Integer>> typeMap = new HashMap<>();
        for (Class<?> typeClass : classes) {
          String className = typeClass.getSimpleName();
          Field[] fields = typeClass.getFields();
          Map<String, Integer> idMap = new HashMap<>();
          for (Field field : fields) {
            try {
              String fieldName = field.getName();
              // These are static fields, so the instance argument to get is ignored; a field whose
              // value is not an Integer fails the cast, is logged and left out.
              idMap.put(fieldName, (Integer) field.get(fieldName));
            } catch (Exception e) {
              SpLog.d(TAG, "リソースの取得中にエラーが発生しました。", e);
            }
          }
          typeMap.put(className, Collections.unmodifiableMap(idMap));
        }
        ResourceUtil.resMap = Collections.unmodifiableMap(typeMap);
      } catch (Exception e) {
        SpLog.d(TAG, "error", e);
      }

    }
    return ResourceUtil.resMap;
  }

  /**
   * catName以下のリソースの一覧を取得する
   */
  public static Map<String, Integer> getResource(Context context, String catName) {
    Map<String, Map<String, Integer>> resourcesMap = getAllResource(context);
    Map<String, Integer> ret;
    // The assignment inside the condition runs only when the earlier tests pass; any missing or
    // empty category yields an unmodifiable empty map.
    if (resourcesMap == null || resourcesMap.size() == 0 || catName == null || (ret = resourcesMap.get(catName)) == null || ret.size() == 0) {
      ret = Collections.emptyMap();
    }
    return ret;
  }


}

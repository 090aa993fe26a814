/*
 * Reads and clears WebView cookies through the shared CookieManager, with CookieSyncManager
 * flushes around each change. Public methods call init, or createInstance directly, first, because
 * CookieSyncManager.getInstance needs createInstance to have run. Reads go through
 * getCookieMapInternal, which splits the cookie string into name/value pairs. Deletions then write
 * an empty value for each name found and finish with save, which syncs, waits 100 ms and restarts
 * syncing.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

public class CookieUtil {
  private CookieUtil() {};

  private static final String TAG = CookieUtil.class.getSimpleName();

  private static final String NETSCAPE_COOKIE_DATE_FORMAT = "EEE',' dd-MMM-yyyy HH:mm:ss 'GMT'";

  protected static final Locale defaultLocale = Locale.getDefault();
  protected static final SafeDateFormat df = new SafeDateFormat(NETSCAPE_COOKIE_DATE_FORMAT);

  /**
   * すべてのCookieを削除する
   *
   * @param context アプリケーションコンテキスト
   */
  public static void removeAllCookie(Context context) {
    // createInstance must run before the getInstance call below.
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    cookieManager.removeAllCookie();
    cookieSyncManager.sync();
    // Pauses the calling thread for 100 ms after the sync request, before syncing is restarted.
    SystemClock.sleep(100);
    CookieSyncManager.getInstance().startSync();
  }

  /**
   * Cookie削除
   *
   * @param url クッキーを削除したいURL
   */
  public static void removeCookie(Context context, String url) {
    init(context);
    CookieManager cookieManager = CookieManager.getInstance();

    Map<String, String> cookieMap = getCookieMapInternal(context, url);

    Iterator<Entry<String, String>> itr = cookieMap.entrySet().iterator();
    while (itr.hasNext()) {
      Entry<String, String> e = itr.next();
      String key = e.getKey();
      // Writing "name=;" replaces each existing cookie for this URL with an empty value; only
      // names returned by getCookie for this URL are touched.
      cookieManager.setCookie(url, key + "=;");
    }

    // save relies on init having created the sync manager at the start of this method.
    save(context);
  }

  /**
   * Cookie削除
   *
   * @param urls クッキーを削除したいURL(複数指定可能)
   */
  public static void removeCookies(Context context, String[] urls) {
    init(context);
    CookieManager cookieManager = CookieManager.getInstance();

    // Each URL is read and cleared on its own, so a cookie visible from several URLs is
    // overwritten once per URL.
    for (String url : urls) {
      Map<String, String> cookieMap = getCookieMapInternal(context, url);

      Iterator<Entry<String, String>> itr = cookieMap.entrySet().iterator();
      while (itr.hasNext()) {
        Entry<String, String> e = itr.next();
        String key = e.getKey();
        cookieManager.setCookie(url, key + "=;");
      }
    }

    save(context);
  }

  /**
   * Cookieを取得。
   *
   * @param context Context
   * @param url 対象とするURL
   * @return cookies Cookie（Key/Value）
   */
  public static Map<String, String> getCookieMap(Context context, String url) {
    init(context);
    return getCookieMapInternal(context, url);
  }

  /**
   * SYNC
   *
   * @param context
   *          コンテキスト
   */
  public static void sync(Context context) {
    // Unlike save, this flushes without calling startSync afterwards.
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    cookieSyncManager.sync();
    SystemClock.sleep(100);
  }

  /**
   * CookieManager、CookieSyncManagerの初期化
   *
   * @param context アプリケーションコンテキスト
   */
  private static void init(Context context) {
    // Blocks the caller for 100 ms after requesting a sync, so getCookieMap and both remove
    // methods pay that delay on every call.
    CookieSyncManager.createInstance(context);
    CookieManager cookieManager = CookieManager.getInstance();
    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    cookieSyncManager.sync();
    SystemClock.sleep(100);
  }

  /**
   * CookieSyncManagerの同期を行う。 同時に、SystemClock.sleepを行う。
   *
   * @param context アプリケーションコンテキスト
   */
  private static void save(Context context) {
    CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
    cookieSyncManager.sync();
    SystemClock.sleep(100);
    cookieSyncManager.startSync();
  }

  /**
   * クッキーを取得する。
   *
   * @param context Context
   * @param url 取得するクッキーが紐づいているURL
   * @return クッキーMap
   */
  private static Map<String, String> getCookieMapInternal(Context context, String url) {
    Map<String, String> cookieNameValueMap = new HashMap<>();
    CookieManager cookieManager = CookieManager.getInstance();
    String cookieString = cookieManager.getCookie(url);
    // cookieが1件もないとここでnullが返る ｵｶｼｲ!
    if (cookieString == null || cookieString.length() == 0) {
      // nullの場合空のマップを返す
      return cookieNameValueMap;
    }
    String[] cookies = cookieString.split(";");
    for (String cookie : cookies) {
      // The limit of 2 keeps any further "=" in the value: "a=b=c" gives name "a" and value "b=c";
      // a part with no "=", such as "flag", maps to an empty string.
      String[] keyValuePair = cookie.split("=", 2);
      if (keyValuePair.length == 2) {
        // A repeated name overwrites the earlier entry, so the last occurrence in the cookie
        // string wins.
        cookieNameValueMap.put(keyValuePair[0].trim(), keyValuePair[1].trim());
      } else {
        cookieNameValueMap.put(keyValuePair[0].trim(), "");
      }
    }
    return cookieNameValueMap;
  }

}

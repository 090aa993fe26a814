/*
 * Compares the cookies in a parsed AppConfig with those stored in TrackerPrefs and writes new
 * values. The check methods return true only when the config has a non-null cookie and the stored
 * one is empty or different. The save methods store a null cookie as "".
 */
package jp.co.weltalin.android.tracker.settings;

import android.content.Context;
import android.text.TextUtils;

import jp.co.weltalin.android.a.prefs.TrackerPrefs;
import jp.co.weltalin.android.a.util.Logger;

public class CookieUpdater {

    public static boolean isBcookieChanged(Context context, AppConfig appConfig) {
        boolean result = false;

        if (appConfig != null) {
            String bcookie = appConfig.getBcookie();
            if (bcookie != null) {
                String sharedPreferencesBcookie = TrackerPrefs.getWebBcookie(context);

                // Examples: stored null or "" with config "x" gives true; stored "x" with config
                // "x" gives false. A null config cookie gives false whatever is stored.
                if (TextUtils.isEmpty(sharedPreferencesBcookie)) {
                    result = true;
                } else {
                    result = !bcookie.equals(sharedPreferencesBcookie);
                }
            }
        }
        return result;
    }

    public static void saveBcookie(Context context, AppConfig appConfig) {
        if (appConfig != null) {
            String bcookie = appConfig.getBcookie();
            // Saving null as "" makes the next check see an empty stored value, so any non-null
            // config cookie then counts as changed. An empty bcookie also makes EventLogSender
            // skip sending.
            if (bcookie == null) {
                bcookie = "";
            }
            TrackerPrefs.setWebBcookie(context, bcookie);
            Logger.debug("Update saved WebBCookie: " + bcookie);
        }
    }

    public static boolean isUcookieChanged(Context context, AppConfig appConfig) {
        boolean result = false;

        if (appConfig != null) {
            String ucookie = appConfig.getUcookie();
            if (ucookie != null) {
                String sharedPreferencesUcookie = TrackerPrefs.getUserCookie(context);

                // Same rule as isBcookieChanged, applied to the user cookie in TrackerPrefs.
                if (TextUtils.isEmpty(sharedPreferencesUcookie)) {
                    result = true;
                } else {
                    result = !ucookie.equals(sharedPreferencesUcookie);
                }
            }
        }
        return result;
    }

    public static void saveUcookie(Context context, AppConfig appConfig) {
        if (appConfig != null) {
            String ucookie = appConfig.getUcookie();
            if (ucookie == null) {
                ucookie = "";
            }
            TrackerPrefs.setUserCookie(context, ucookie);
            Logger.debug("Update saved UCookie: " + ucookie);
        }
    }
}

/*
 * Converts a fetched configuration JSON into an AppConfig, starting from its defaults.
 * "meta.identifier" supplies bcookie and ucookie, and "configuration" supplies the browser-open,
 * referrer, previous-event and fp_url settings. A missing object at either level leaves the
 * matching fields at their defaults.
 */
package jp.co.weltalin.android.tracker.settings;

import jp.co.weltalin.android.a.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {

    public static AppConfig parseConfig(JSONObject json) throws JSONException {
        AppConfig config = new AppConfig();

        // If "meta" or "identifier" is missing, both cookies stay null, and CookieUpdater then
        // reports no change.
        JSONObject meta = JsonUtil.getJsonObjectOrNull(json, "meta");
        if (meta != null) {
            JSONObject identifier = JsonUtil.getJsonObjectOrNull(meta, "identifier");
            if (identifier != null) {
                String bcookie = JsonUtil.getStringOrNull(identifier, "bcookie");
                if (bcookie != null) {
                    config.setBcookie(bcookie);
                }
                String ucookie = JsonUtil.getStringOrNull(identifier, "ucookie");
                if (ucookie != null) {
                    config.setUcookie(ucookie);
                }
            }
        }

        JSONObject data = JsonUtil.getJsonObjectOrNull(json, "configuration");
        if (data != null) {
            // There is no absent check here, so when "configuration" exists the default true is
            // replaced by whatever getBooleanOrFalse returns.
            boolean open_browser_flg = JsonUtil.getBooleanOrFalse(data, "open_browser_flg");
            config.setOpenBrowserFlg(open_browser_flg);

            // -1 is treated as absent: open_browser_retry of -1 keeps the default 3, while any
            // other value, including 0, is stored.
            int open_browser_retry = JsonUtil.getIntOrDefault(data, "open_browser_retry");
            if (open_browser_retry != -1) {
                config.setOpenBrowserRetry(open_browser_retry);
            }

            int open_browser_start = JsonUtil.getIntOrDefault(data, "open_browser_start");
            if (open_browser_start != -1) {
                config.setOpenBrowserStart(open_browser_start);
            }

            String open_browser_url = JsonUtil.getStringOrNull(data, "open_browser_url");
            if (open_browser_url != null) {
                config.setOpenBrowserUrl(open_browser_url);
            }

            // Like open_browser_flg, this is written whenever "configuration" exists.
            // EventLogSender reads the stored install referrer only when it is true.
            boolean use_referer = JsonUtil.getBooleanOrFalse(data, "use_referer");
            config.setUseReferer(use_referer);

            int previous_event_num = JsonUtil.getIntOrDefault(data, "previous_event_num");
            if (previous_event_num != -1) {
                config.setPreviousEventNum(previous_event_num);
            }

            // A null fp_url keeps the default; any other string, including "", replaces it.
            String fp_url = JsonUtil.getStringOrNull(data, "fp_url");
            if (fp_url != null) {
                config.setFpUrl(fp_url);
            }
        }

        return config;
    }
}

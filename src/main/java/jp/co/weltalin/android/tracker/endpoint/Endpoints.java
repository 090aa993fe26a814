/*
 * Resolves the load and event URLs by appending "/load" or "/event" to a base URL chosen from the
 * current Environment entrypoint.
 */
package jp.co.weltalin.android.tracker.endpoint;

import android.text.TextUtils;

public class Endpoints {

    /**
     * Base URL of the default entrypoint: a setting, so a run or a test may point it elsewhere.
     */
    public static String defaultBaseUrl = System.getProperty("weltalin.tracking.url", "https://tracking.example/v2");

    public static String getLoadUrl() {
        String url = getBaseUrl();
        // A null or empty base yields null rather than a bare path such as "/load".
        return TextUtils.isEmpty(url) ? null : url + "/load";
    }

    public static String getEventUrl() {
        String url = getBaseUrl();
        return TextUtils.isEmpty(url) ? null : url + "/event";
    }

    /**
     * Only "devbox" has its own base. "test", "production", "dev" and any other value fall through
     * to defaultBaseUrl.
     */
    private static String getBaseUrl() {
        final String baseUrl;
        switch (Environment.getEntrypoint()) {
            case "devbox":
                baseUrl = "http://devbox.tracking.example/v2/tracking";
                break;
            case "test":
            case "production":
            default:
                baseUrl = defaultBaseUrl;
                break;
        }
        return baseUrl;
    }
}

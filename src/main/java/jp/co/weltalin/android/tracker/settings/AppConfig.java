/*
 * Mutable holder of the server-provided configuration: identifier cookies plus browser-open,
 * referrer, previous-event and fp_url settings. The field initializers are the values ConfigParser
 * keeps when a key is missing, null or -1.
 */
package jp.co.weltalin.android.tracker.settings;

public class AppConfig {
    /**
     * The cookies stay null when the response has no identifier. CookieUpdater treats a null
     * cookie as "no change" and saves it as "".
     */
    private String bcookie = null;
    private String ucookie = null;
    /**
     * True survives only when there is no "configuration" object; ConfigParser overwrites this
     * field whenever that object exists.
     */
    private boolean openBrowserFlg = true;
    private int openBrowserRetry = 3;
    /**
     * TrackingActions.isRetryDue compares this threshold with the stored open count plus one.
     */
    private int openBrowserStart = 2;
    private String openBrowserUrl = null;
    private boolean useReferer = false;
    private int previousEventNum = 5;
    private String fpUrl = "";

    public String getBcookie() {
        return bcookie;
    }

    public void setBcookie(String bcookie) {
        this.bcookie = bcookie;
    }

    public String getUcookie() {
        return ucookie;
    }

    public void setUcookie(String ucookie) {
        this.ucookie = ucookie;
    }

    public boolean isOpenBrowserFlg() {
        return openBrowserFlg;
    }

    public void setOpenBrowserFlg(boolean openBrowserFlg) {
        this.openBrowserFlg = openBrowserFlg;
    }

    public void setOpenBrowserRetry(int openBrowserRetry) {
        this.openBrowserRetry = openBrowserRetry;
    }

    public int getOpenBrowserStart() {
        return openBrowserStart;
    }

    public void setOpenBrowserStart(int openBrowserStart) {
        this.openBrowserStart = openBrowserStart;
    }

    public String getOpenBrowserUrl() {
        return openBrowserUrl;
    }

    public void setOpenBrowserUrl(String openBrowserUrl) {
        this.openBrowserUrl = openBrowserUrl;
    }

    public boolean isUseReferer() {
        return useReferer;
    }

    public void setUseReferer(boolean useReferer) {
        this.useReferer = useReferer;
    }

    public int getPreviousEventNum() {
        return previousEventNum;
    }

    public void setPreviousEventNum(int previousEventNum) {
        this.previousEventNum = previousEventNum;
    }

    public String getFpUrl() {
        return fpUrl;
    }

    public void setFpUrl(String fpUrl) {
        this.fpUrl = fpUrl;
    }
}

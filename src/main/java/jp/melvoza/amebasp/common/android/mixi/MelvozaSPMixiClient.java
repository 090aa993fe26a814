/*
 * Wraps an Activity and, when asked, deletes the stored mixi token through a new MixiOAuthManager
 * built for that Activity on each call.
 */
package jp.melvoza.amebasp.common.android.mixi;

import android.app.Activity;

/**
 * アメーバスマートフォンのmixiクライアントクラス。
 */
public class MelvozaSPMixiClient {

    protected Activity activity = null;

    public MelvozaSPMixiClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * 保存しているmixiのトークンとCookieを削除します。
     */
    public void removeSavedMixiAccount() {
        MixiOAuthManager manager = new MixiOAuthManager(activity);
        manager.deleteOAuthToken();
    }
}

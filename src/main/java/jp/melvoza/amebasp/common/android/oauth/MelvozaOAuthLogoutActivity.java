/*
 * Shows no screen of its own. onCreate clears the OAuth server cookie, removes the held logout
 * request named by the Intent's id, reports success with a null result and finishes at once with
 * RESULT_OK.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.os.Bundle;

import jp.melvoza.amebasp.common.android.util.CookieUtil;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;

/**
 * アメーバOAuthのログアウト画面です。<br>
 * ログイン画面のWebViewに残ったOAuthサーバのCookieを削除し、保持していたログアウトのリスナーを呼び出して終了します。
 */
public class MelvozaOAuthLogoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CookieUtil.removeCookie(this, MelvozaOAuthConst.OAUTH_SERVER_URL);
        long requestId = getIntent().getLongExtra(MelvozaOAuthManagerAndroidImpl.LOGOUT_INTENT_EXTRA_REQUEST_ID, -1L);
        // remove both looks up and drops the entry. With no entry, for example id -1 when the
        // extra is absent, no listener is called, but the Activity still finishes with RESULT_OK.
        MelvozaOAuthRequestInfo requestInfo = MelvozaOAuthRequestInfoHolder.getInstance().remove(requestId);
        if (requestInfo != null) {
            requestInfo.oauthManager.callListenerOnSuccess(requestInfo.listener, null);
        }
        setResult(RESULT_OK);
        finish();
    }
}

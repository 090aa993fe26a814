/*
 * Runs one login in a WebView. onCreate reads the request id and client settings from the Intent
 * and loads the authorize URL. handleRedirect catches the redirect to the application scheme. A
 * code starts token retrieval on a new thread, while a redirect without a code, Back, or a
 * finishing destroy goes through cancel. Both paths end in complete, which the done flag lets
 * start at most once. complete releases the held request, notifies the listeners and the queued
 * login requests, and then finishes the Activity on the UI thread.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfoHolder;

/**
 * アメーバOAuthのログイン画面です。<br>
 * 認可ページをWebViewに表示し、アプリケーションスキームへのリダイレクトからcodeを受け取って
 * トークンを取得します。その後、保持していたリクエストを送信(ログインの場合はリスナーを呼び出し)して終了します。
 * 呼び出し元の画面のonActivityResultに頼らず、この画面がリクエストを完了させます。
 */
public class MelvozaOAuthLoginActivity extends Activity {

    private static final String TAG = MelvozaOAuthLoginActivity.class.getSimpleName();

    /** 保持しているリクエスト情報のキー */
    private long requestId;

    /** ログインを要求したリクエスト情報(画面が作り直された場合などはnull) */
    private MelvozaOAuthRequestInfo requestInfo;

    private MelvozaOAuthManager oauthManager;

    private String applicationScheme;

    /** トークン取得かキャンセルを始めたらtrue(二重に完了させない) */
    private boolean done = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The holder may have nothing for the id, for example -1 when the extra is absent. In that
        // case requestInfo is null and a new manager for this Activity is used, so a token is
        // still fetched but no held request is sent.
        requestId = intent.getLongExtra(MelvozaOAuthManagerAndroidImpl.AUTHORIZE_INTENT_EXTRA_REQUEST_ID, -1L);
        requestInfo = MelvozaOAuthRequestInfoHolder.getInstance().get(requestId);
        oauthManager = (requestInfo != null) ? requestInfo.oauthManager : new MelvozaOAuthManagerAndroidImpl(this);
        String clientId = intent.getStringExtra(MelvozaOAuthManagerAndroidImpl.AUTHORIZE_INTENT_EXTRA_CLIENT_ID);
        // Client settings from the Intent replace the manager's only when a client id is present.
        // The secret and scope are then passed as they come, possibly null.
        if (clientId != null) {
            oauthManager.setOAuthClientInfo(clientId,
                    intent.getStringExtra(MelvozaOAuthManagerAndroidImpl.AUTHORIZE_INTENT_EXTRA_CLIENT_SECRET),
                    intent.getStringExtra(MelvozaOAuthManagerAndroidImpl.AUTHORIZE_INTENT_EXTRA_SCOPE));
        }
        // If this extra is absent, handleRedirect never matches, so the login can only end through
        // Back or destroy.
        applicationScheme = intent.getStringExtra(MelvozaOAuthManagerAndroidImpl.AUTHORIZE_INTENT_EXTRA_APPLICATION_SCHEME);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true keeps the WebView from loading the redirect itself; any other URL loads
        // normally.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }
        });
        setContentView(webView);
        webView.loadUrl(oauthManager.getOAuthAuthorizeURL());
    }

    /**
     * アプリケーションスキームへのリダイレクトであれば、codeでトークンを取得します(codeがなければキャンセル)。
     *
     * @return リダイレクトを処理した場合はtrue
     */
    boolean handleRedirect(String url) {
        if (applicationScheme == null || !url.startsWith(applicationScheme + ":")) {
            return false;
        }
        final String code = Uri.parse(url).getQueryParameter("code");
        // A redirect without a code parameter is handled as a cancel by the user.
        if (code == null) {
            cancel();
            return true;
        }
        // A repeated redirect after completion has started is consumed without requesting the
        // token a second time.
        if (done) {
            return true;
        }
        done = true;
        // トークン取得とプロフィール取得は通信するので別スレッドで行う
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Any Throwable from the token request is passed to complete. The held listener
                // then receives the failure, and the screen closes with RESULT_CANCELED.
                try {
                    oauthManager.setOAuthTokenByCode(code);
                } catch (Throwable e) {
                    SpLog.d(TAG, "トークンの取得に失敗しました", e);
                    complete(e);
                    return;
                }
                complete(null);
            }
        }).start();
        return true;
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 完了させずに閉じられた場合もリクエストを残さない
        if (isFinishing()) {
            cancel();
        }
    }

    /**
     * done is set on the UI thread before the thread starts, so a later redirect or destroy cannot
     * complete a second time.
     */
    private void cancel() {
        if (done) {
            return;
        }
        done = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                complete(new AuthorizedCancelByUserException("Authorized cancel by user operation."));
            }
        }).start();
    }

    /**
     * 保持していたリクエストを完了させて画面を閉じます。別スレッドで呼び出します。
     *
     * @param error 失敗またはキャンセルの場合の例外(成功時はnull)
     */
    private void complete(final Throwable error) {
        // The holder entry is removed first, whatever the outcome, so it does not outlive this
        // screen.
        MelvozaOAuthRequestInfoHolder.getInstance().remove(requestId);
        MelvozaOAuthManagerAndroidImpl.setShowLogin(false);
        if (requestInfo != null) {
            // On success, the held request is sent now that a token exists. On failure or cancel,
            // its listener receives the error instead.
            if (error == null) {
                requestInfo.oauthManager.sendRequest(requestInfo);
            } else {
                requestInfo.oauthManager.callListenerOnFailure(requestInfo.listener, error);
            }
        }
        // ログイン画面の表示中に保持したリクエストを送信する(失敗時はキャンセルを通知する)
        MelvozaOAuthManagerAndroidImpl.setLoginCancel(error != null);
        if (oauthManager instanceof MelvozaOAuthManagerAndroidImpl) {
            ((MelvozaOAuthManagerAndroidImpl) oauthManager).runShowLoginRequest();
        }
        // The cancel flag is true only around runShowLoginRequest, so only the requests run there
        // see it.
        MelvozaOAuthManagerAndroidImpl.setLoginCancel(false);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // setResult and finish are posted to the UI thread because complete runs on a
                // worker thread.
                setResult(error == null ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });
    }
}

/*
 * Base listener that gives its subclasses a shared onFailure. The type of the exception picks a
 * Japanese message, which is shown as a long Toast on the Activity. Subclasses supply the rest of
 * the listener interface.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.app.Activity;
import android.widget.Toast;

import jp.melvoza.amebasp.common.exception.AuthorizedCancelByUserException;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.exception.OfflineServerCallException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

/**
 * 画面から使うリスナーの基底クラスです。<br>
 * onFailureの標準の動作として、失敗の内容(オフライン、メンテナンス中、通信エラー)をユーザに知らせます。
 * ユーザ自身がログインをキャンセルした場合は何も表示しません。
 */
public abstract class MelvozaMaintenanceListener<T> implements MelvozaOAuthRequestListener<T> {

    /** メンテナンス中のレスポンスコード */
    private static final int SERVICE_UNAVAILABLE = 503;

    protected final Activity activity;

    public MelvozaMaintenanceListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Throwable e) {
        final String message;
        // The order of checks matters. The user-cancel check comes first, so a cancel shows
        // nothing. Only a BadResponseCodeException with code 503 gets the maintenance text; any
        // other code, such as 500, falls through to the generic message.
        if (e instanceof AuthorizedCancelByUserException) {
            return;
        } else if (e instanceof OfflineServerCallException) {
            message = "ネットワークに接続できません。通信環境をご確認ください。";
        } else if (e instanceof BadResponseCodeException
                && ((BadResponseCodeException) e).getResponseCode() == SERVICE_UNAVAILABLE) {
            message = "ただいまメンテナンス中です。しばらくしてから再度お試しください。";
        } else {
            message = "通信に失敗しました。しばらくしてから再度お試しください。";
        }
        // onFailure can be reached from a worker thread, as the login screen does, so the Toast is
        // posted to the UI thread. It is skipped if the Activity is already finishing.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}

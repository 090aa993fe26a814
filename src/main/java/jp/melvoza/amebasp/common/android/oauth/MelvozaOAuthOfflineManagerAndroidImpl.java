/*
 * Keeps one offline-request manager per client ID. It stores requests that could not be sent in a
 * local database and resends them later. registRequestInfo saves a request under the logged-in
 * MelvozaID, or under a fixed visitor key. retryOfflineRequest reads the stored IDs for the
 * current user and client, then starts one background thread that resends them in creation order;
 * a latch makes it wait for each listener callback before sending the next. The isBusy flag,
 * guarded by the instance lock, lets only one retry run at a time, and waitForRetryComplete blocks
 * on that same lock until the worker clears it.
 */
package jp.melvoza.amebasp.common.android.oauth;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.android.util.SpLog;
import jp.melvoza.amebasp.common.exception.BadResponseCodeException;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthOfflineManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestInfo;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

/**
 * OAuthオフライン処理マネージャのAndroid実装クラスです
 *<pre>
 * 本クラスのインスタンスはクライアントID毎に1つだけ生成し、キャッシュしておきます。
 *</pre>
 */
class MelvozaOAuthOfflineManagerAndroidImpl implements MelvozaOAuthOfflineManager {

    /**
     * Log tag used by every SpLog call in this class and in its listener.
     */
    static final String TAG = MelvozaOAuthOfflineManagerAndroidImpl.class.getSimpleName();

    /*
     * アプリケーションコンテキスト
     */
    private final Context context;

    /*
     * クライアントID
     */
    private final String clientId;

    /*
     * オフライン登録リクエスト情報のDAO
     */
    final OfflineRequestInfoDao dao;

    /*
     * シングルトンインスタンスMap<クライアントID, MelvozaOAuthOfflineManagerAndroidImpl>
     */
    private static final Map<String, MelvozaOAuthOfflineManagerAndroidImpl> instanceMap
            = new HashMap<String, MelvozaOAuthOfflineManagerAndroidImpl>();

    /**
     * 処理中フラグ<br>
     *<pre>
     * このフラグがtrueの場合は「オフラインリトライ処理中」という状態で、新たなリトライ処理は開始しません。
     *</pre>
     */
    volatile boolean isBusy = false;

    /**
     * コンストラクタ（private）
     * @param context Context
     * @param clientId 対象とするクライアントID
     */
    private MelvozaOAuthOfflineManagerAndroidImpl(Context context, String clientId) {
        this.context = context;
        this.clientId = clientId;
        // Each manager owns its own DAO, and the DAO's methods synchronize on the DAO, so the
        // worker thread and registRequestInfo never run database calls at the same time on one
        // manager.
        this.dao = new OfflineRequestInfoDao(context);
    }

    /**
     * クライアントID毎の本クラスのインスタンスを取得します
     * @param context Context
     * @param clientId 対象とするクライアントID
     * @return クライアントIDに対応する本クラスのインスタンス
     */
    public static synchronized MelvozaOAuthOfflineManagerAndroidImpl getInstance(Context context, String clientId) {
        // The method is synchronized on the class, so concurrent callers with the same client ID
        // get one shared instance; the context from the first call is kept and later contexts are
        // ignored.
        MelvozaOAuthOfflineManagerAndroidImpl instance = instanceMap.get(clientId);
        if (instance == null) {
            instance = new MelvozaOAuthOfflineManagerAndroidImpl(context, clientId);
            instanceMap.put(clientId, instance);
        }
        return instance;
    }

    
    /**
     * {@inheritDoc}
     */
    @Override
    public void retryOfflineRequest(final MelvozaOAuthManager oauthManager) {

        // リトライ処理中の場合は何もしません
        if (isBusy) {
                // Unlocked fast path only; the flag is checked again under the lock below, because
                // another thread can start a retry between this check and that one.
                return;
        }

        /*
         * 引数のアカウントマネージャ内の、現在ログイン中ユーザーに対するリトライ処理を行う。
         */
        // MelvozaIDを取得（ビジターの場合はビジター用のIDを使います）
        String loginUserMelvozaId;
        // A non-null visitor number takes the visitor key even when a login ID also exists, so
        // rows saved under a real MelvozaID are not retried while a visitor number is set.
        Long visitorNo = oauthManager.getVisitorNo();
        if (visitorNo == null) {
            loginUserMelvozaId = oauthManager.getLoginUserMelvozaId();
        } else {
            loginUserMelvozaId = "***visitor***";
        }

        // When there is no visitor number and no login ID, nothing is retried and isBusy stays
        // false.
        if (loginUserMelvozaId != null) {

            // The ID list is read and isBusy is checked and set under this lock. The worker clears
            // the flag under the same lock, which is also the lock waitForRetryComplete waits on.
            synchronized (this) {

                // 他のスレッドが先にリトライ処理を開始した場合は何もしません
                if (isBusy) {
                    return;
                }

                /*
                 * DB内検索処理
                 */
                // MelvozaIDとクライアントIDに一致するデータのIDリストを取得し、リトライ処理に渡す
                final List<Integer> list = dao.searchIdListByMelvozaIdAndClientId(loginUserMelvozaId, clientId);

                // A null or empty list starts no thread, so isBusy stays false and
                // waitForRetryComplete returns at once.
                if ((list != null) && (!list.isEmpty())) {

                    // リトライ処理内ではネットワークアクセスを行うので、新たなスレッドを生成して非同期処理とします
                    isBusy = true;
                    // isBusy is set while the lock is still held and before the thread starts, so
                    // any caller that takes the lock afterwards sees the retry as running.
                    final Thread worker = new Thread(new Runnable() {

                        public void run() {
                            // Requests are sent one at a time. Each latch has a count of one, and
                            // both listener callbacks count it down in a finally block, so the
                            // worker never waits on more than one request. Any exception that ends
                            // the loop still reaches the finally below.
                            try {
                                // リトライ処理
                                for (final int id : list) {
                                    // 同期処理用のCountDownLatchを作成
                                    CountDownLatch countDownLatch = new CountDownLatch(1);
                                    // DBから対応するIDのデータを取得
                                    MelvozaOAuthRequestInfo requestInfo = dao.selectById(id);

                                    // リトライ処理(通信処理)を行います
                                    oauthManager.sendRequest(new MelvozaOAuthRequestInfo(
                                            oauthManager, // MelvozaOAuthManager
                                            requestInfo.url, // url
                                            requestInfo.httpMethod, // httpMethod
                                            requestInfo.parameterMap, // parameterMap
                                            requestInfo.fileParameterMap, // fileParameterMap
                                            requestInfo.inputDto, // inputDto
                                            new RetryOfflineRequestListener(id, countDownLatch), // listener
                                            null // responseConverter
                                    ));
                                    // 待機
                                    countDownLatch.await();
                                }
                            } catch (InterruptedException e) {
                                // An interrupt stops the loop; rows not yet sent stay in the
                                // database for the next retry.
                                SpLog.d(TAG, "イベントリスナーが呼び出されるまで待っている間に、割り込みが発生しました", e);
                            } finally {
                                // Clearing the flag and calling notifyAll under the manager's lock
                                // wakes every thread blocked in waitForRetryComplete; without the
                                // notify they would wait forever.
                                synchronized (MelvozaOAuthOfflineManagerAndroidImpl.this) {
                                    isBusy = false;
                                    MelvozaOAuthOfflineManagerAndroidImpl.this.notifyAll();
                                }
                            }
                        }
                    });
                    worker.start();
                }
            }
        }
    }

    /*
     * オフライン処理です
     * 後でリトライできるようにこのメソッドでリクエスト情報を登録します
     * @param requestInfo リクエスト情報
     */
    @Override
    public synchronized void registRequestInfo(MelvozaOAuthRequestInfo requestInfo) {

        // This method is synchronized on the same lock as the retry block, so a registration
        // cannot interleave with reading the ID list.
        SpLog.d(TAG, "オフライン用リクエスト情報を登録します");
        // MelvozaIDを取得（未ログインの場合はビジター用のIDを使います）
        String loginUserMelvozaId;
        // The key is the login MelvozaID when there is one, and the fixed visitor key otherwise.
        if (requestInfo.oauthManager.getLoginUserMelvozaId() != null) {
            loginUserMelvozaId = requestInfo.oauthManager.getLoginUserMelvozaId();
        } else {
            loginUserMelvozaId = "***visitor***";
        }

        // Both branches above give a non-null key, so this check always passes and every call
        // inserts one row.
        if (loginUserMelvozaId != null) {
            // DBへの新たな登録
            dao.insert(loginUserMelvozaId, requestInfo);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void waitForRetryComplete() {
        synchronized (this) {
            // Waiting in a loop rechecks isBusy after every wakeup. An interrupt is only logged
            // and the wait resumes, so this returns only once no retry is running.
            while (isBusy) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    SpLog.d(TAG, "処理が終了するまで待っている間に、割り込みが発生しました", e);
                }
            }
        }
    }

    /**
     * リトライ時のリクエスト結果リスナー<br>
     */
    class RetryOfflineRequestListener implements MelvozaOAuthRequestListener {

        /** リクエスト情報のID */
        private final int id;
        /**
         * Latch that the worker thread waits on; it is counted down exactly once per callback.
         */
        private final CountDownLatch latch;

        public RetryOfflineRequestListener(int id, CountDownLatch latch) {
            this.id = id;
            this.latch = latch;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onSuccess(Object result) {
            // The countDown in finally releases the worker even if the delete throws, so one bad
            // row cannot stall the whole retry.
            try {
                // DBから対応するIDのデータを削除
                dao.deleteById(id);
            } finally {
                latch.countDown();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onFailure(Throwable e) {

            try {
                // Failures other than BadResponseCodeException, such as network errors, keep the
                // row for a later retry.
                if (e instanceof BadResponseCodeException) {
                    BadResponseCodeException responseCodeException = (BadResponseCodeException) e;
                    int responseCode = responseCodeException.getResponseCode();
                    SpLog.d(TAG, "responseCode=" + responseCode);
                    // Both bounds are exclusive; for example, 201 or 204 passes this check and the
                    // stored row is removed.
                    if ((200 < responseCode) && (responseCode < 300)) {
                        // レスポンス成功系
                        SpLog.d(TAG, "レスポンス成功(" + responseCode + ")なので、DBから削除します");
                        dao.deleteById(id);
                    }
                    else {
                        SpLog.d(TAG, "オフライン処理のリトライに失敗しました", e);

                        // 何度リトライしても駄目なレスポンスコードの場合だけ、データを削除します
                        // 400 RequestEntityにあるべき属性情報が不足しているので処理できません。
                        // 405 RequestMethodが処理できないので処理できません。
                        if ((responseCode == 400)
                                || (responseCode == 405)) {
                            SpLog.d(TAG, "何度リトライしても駄目なレスポンスコードなので、DBから削除します");
                            dao.deleteById(id);
                        }
                    }
                }
                else {
                    SpLog.d(TAG, "オフライン処理のリトライに失敗しました", e);
                }
            } finally {
                latch.countDown();
            }
        }
    }
}

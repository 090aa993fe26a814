/*
 * Client for the platform server's Amegold endpoints. It can read a user's total points, issue a
 * transaction (history) ID, draw points against that ID, void the transaction, and report a
 * cancellation to a log server. Each request sets the shared OAuth manager's client credentials,
 * builds a parameter map, and sends it with a converter that maps the JSON response's "data"
 * member onto a result type. drawPoint chains these steps after login. It blocks on
 * CountDownLatch-backed listeners so the history ID exists before the draw is posted. When the
 * draw fails or the wait is interrupted, it voids the transaction before telling the caller's
 * listener.
 */
package jp.melvoza.amebasp.core.platform.gold;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * プラットフォームサーバーのアメゴールドAPI用クライアント
 */
public class MelvozaPlatformGoldClient extends AbstractMelvozaPlatformClient {

    /**
     * Used only for debug-level messages, when a latch wait is interrupted or a cancellation
     * fails.
     */
    static final Log log = LogFactory.getLog(MelvozaPlatformGoldClient.class);

    /**
     * Every Amegold endpoint path is appended to this prefix; cancelLog alone targets the log
     * server URL instead.
     */
    static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/gold/";

    /**
     * コンストラクタ
     * @param oauthManager OAuth認証処理
     */
    public MelvozaPlatformGoldClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * 累計ポイントを取得
     * @param listener 結果コールバック
     */
    public void getTotalPoint(final MelvozaOAuthRequestListener<GetTotalPointResult> listener) {
        // Credentials on the shared OAuth manager are switched before every request. Total points
        // and the cancel log use the Melvoza client; history ID, draw and cancel use the Amegold
        // client.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
        // The endpoint takes no parameters, so an empty map is sent.
        String url = BASE_URL + "user/getTotalPoint/json";
        Map<String, String> params = new HashMap<String, String>();

        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetTotalPointResult>() {
            @Override
            public GetTotalPointResult convert(String responseJson) {
                // Only the top-level "data" member is mapped onto the result type; any other
                // members of the response are ignored.
                Map<String, Object> responseData = (Map<String, Object>) JSON.decode(responseJson);
                Object jsonData = responseData.get("data");
                GetTotalPointResult data = ClassUtil.adjustObjectType(jsonData, GetTotalPointResult.class);
                return data;
            }
        });
    }

    /**
     * ポイントの減算
     * @param point 減算するポイント数
     * @param description 取引の説明
     * @param listener 結果コールバック
     * @param pointMasterId ポイントマスタコード
     */
    public void drawPoint(final String point, final String description, final String pointMasterId, final MelvozaOAuthRequestListener<DrawPointResult> listener) {
        // This sets the Amegold client before login. getHistoryId and cancelHistory set it again
        // because cancelLog switches to the Melvoza client.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET, MelvozaOAuthConst.AMEGOLD_SCOPE);

        // The runnable only runs after login succeeds; a login failure goes straight to the
        // caller's listener and no history ID is requested.
        runNeedLoginTask(listener, new Runnable() {
            @Override
            public void run() {

                // 取引IDの取得を行う
                CountDownLatch hidLatch = new CountDownLatch(1);
                // The helper listener records either the result or the exception and then releases
                // the latch, so this thread can read the outcome once await returns.
                GetHistoryIdResultListener getHistoryIdResultListener = new GetHistoryIdResultListener(hidLatch);
                getHistoryId(getHistoryIdResultListener);
                try {
                    // Blocks until either callback counts the latch down from 1 to 0, so the draw
                    // below is never posted without a history ID.
                    hidLatch.await();
                } catch (InterruptedException e) {
                    // An interrupt only ends the wait; the code goes on with whatever the listener
                    // holds at that moment.
                    if (log.isDebugEnabled()) {
                        log.debug("アメゴールドの取引ID取得を待っている間に、割り込みが発生しました", e);
                    }
                }
                // If issuing the ID failed, the listener holds only the exception and no result,
                // so the draw branch below is skipped.
                if (getHistoryIdResultListener.exception != null) {
                    listener.onFailure(getHistoryIdResultListener.exception);
                }

                if (getHistoryIdResultListener.result != null) {
                    final String historyId = getHistoryIdResultListener.result.getHistoryId();

                    // 取得した取引IDを元に、ポイントの減算を行う
                    String url = BASE_URL + "drawPoint/json";
                    Map<String, String> params = new HashMap<String, String>();
                    // The draw is tied to the issued history ID. point travels as the caller's
                    // string here and is parsed to int only for the cancel log.
                    params.put("historyId", historyId);
                    params.put("point", point);
                    params.put("description", description);
                    params.put("pointMasterId", pointMasterId);

                    // A fresh latch with count 1 guards the draw request, in the same way the ID
                    // request was guarded.
                    CountDownLatch dpLatch = new CountDownLatch(1);
                    DrawPointResultListener drawPointResultListener = new DrawPointResultListener(dpLatch);
                    // The draw is posted with a private listener rather than the caller's, so its
                    // outcome can be checked, and the transaction voided, before the caller is
                    // notified.
                    oauthManager.sendPostRequest(url, params, drawPointResultListener, new MelvozaOAuthResponseConverter<DrawPointResult>() {
                        @Override
                        public DrawPointResult convert(String responseJson) {
                            Map<String, Object> responseData = (Map<String, Object>) JSON.decode(responseJson);
                            Object jsonData = responseData.get("data");
                            DrawPointResult data = ClassUtil.adjustObjectType(jsonData, DrawPointResult.class);
                            return data;
                        }
                    });

                    try {
                        // Waits for the draw's success or failure callback.
                        dpLatch.await();
                    } catch (InterruptedException e) {
                        if (log.isDebugEnabled()) {
                            log.debug("アメゴールドの減算処理を待っている間に、割り込みが発生しました", e);
                        }
                        // 減算処理の待機中に割り込みが発生した場合、取引のキャンセルを行う
                        CountDownLatch btdLatch = new CountDownLatch(1);
                        CancelHistoryResultListener cancelHistoryResultListener = new CancelHistoryResultListener(btdLatch);
                        // The wait was cut short, so the draw's outcome is unknown and the
                        // transaction is voided. String.valueOf returns the ID unchanged, or the
                        // text "null" if the ID is null.
                        cancelHistory(String.valueOf(historyId), pointMasterId, cancelHistoryResultListener);
                        try {
                            btdLatch.await();
                        } catch (InterruptedException e1) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメゴールドの取引キャンセル処理を待っている間に、割り込みが発生しました", e1);
                            }
                        }
                        // A failed cancellation is only logged; the caller never sees it.
                        if (cancelHistoryResultListener.exception != null && log.isDebugEnabled()) {
                            log.debug("アメゴールドの取引キャンセル処理に失敗しました", cancelHistoryResultListener.exception);
                        }
                        // 減算処理のエラーがあればそれを、なければ割り込みを失敗として返す
                        if (drawPointResultListener.exception != null) {
                            listener.onFailure(drawPointResultListener.exception);
                            return;
                        }
                        // With no draw error recorded, the InterruptedException itself goes to the
                        // caller. The cancel log is not sent on this path.
                        listener.onFailure(e);
                        return;

                    }
                    // The exception is checked before the result, so a failure takes precedence
                    // even if a result was also stored.
                    if (drawPointResultListener.exception != null) {
                        // 失敗した場合、取引のキャンセルを行う
                        CountDownLatch btdLatch = new CountDownLatch(1);
                        CancelHistoryResultListener cancelHistoryResultListener = new CancelHistoryResultListener(btdLatch);
                        // Uses the same history ID and point master code as the failed draw, so
                        // the matching transaction is voided.
                        cancelHistory(String.valueOf(historyId), pointMasterId, cancelHistoryResultListener);
                        try {
                            btdLatch.await();
                        } catch (InterruptedException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメゴールドの取引キャンセル処理を待っている間に、割り込みが発生しました", e);
                            }
                        }
                        if (cancelHistoryResultListener.exception != null && log.isDebugEnabled()) {
                            log.debug("アメゴールドの取引キャンセル処理に失敗しました", cancelHistoryResultListener.exception);
                        }
                        // キャンセルログを送信する
                        int pointInt = Integer.parseInt(point);
                        CountDownLatch cnlLatch = new CountDownLatch(1);
                        CancelLogResultListener cancelLogResultListener = new CancelLogResultListener(cnlLatch);
                        // The log request's outcome is awaited but never checked; the caller gets
                        // the draw error whether or not logging worked.
                        cancelLog(historyId, pointInt, pointMasterId, cancelLogResultListener);
                        try {
                            cnlLatch.await();
                        } catch (InterruptedException e) {
                            if (log.isDebugEnabled()) {
                                log.debug("アメGキャンセルログ収集処理を待っている間に、割り込みが発生しました", e);
                            }
                        }

                        // 減算処理のエラーを返す
                        listener.onFailure(drawPointResultListener.exception);
                    } else if (drawPointResultListener.result != null) {
                        // 正常時の処理
                        listener.onSuccess(drawPointResultListener.result);
                    }
                }
            }
        });
    }

    /**
     * 取引IDの発行
     * @param listener 結果コールバック
     */
    public void getHistoryId(final MelvozaOAuthRequestListener<GetHistoryIdResult> listener) {
        // Sets the Amegold credentials so this request also works when called on its own.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET, MelvozaOAuthConst.AMEGOLD_SCOPE);
        String url = BASE_URL + "draw/getHistoryId/json";
        // No parameters are posted; the new ID comes back in the response's data member.
        Map<String, String> params = new HashMap<String, String>();

        oauthManager.sendPostRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetHistoryIdResult>() {
            @Override
            public GetHistoryIdResult convert(String responseJson) {
                Map<String, Object> responseData = (Map<String, Object>) JSON.decode(responseJson);
                Object jsonData = responseData.get("data");
                GetHistoryIdResult data = ClassUtil.adjustObjectType(jsonData, GetHistoryIdResult.class);
                return data;
            }
        });
    }

    /**
     * 取引IDの無効化処理
     * @param historyId 取引ID（履歴ID）
     * @param pointMasterId ポイントマスタコード
     * @param listener 結果コールバック
     */
    public void cancelHistory(final String historyId, final String pointMasterId, final MelvozaOAuthRequestListener<CancelHistoryResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.AMEGOLD_CLIENT_ID, MelvozaOAuthConst.AMEGOLD_CLIENT_SECRET, MelvozaOAuthConst.AMEGOLD_SCOPE);
        String url = BASE_URL + "draw/cancelHistory/json";
        Map<String, String> params = new HashMap<String, String>();
        // Both the history ID and the point master code are sent; drawPoint passes the same
        // pointMasterId it used for the draw.
        params.put("historyId", historyId);
        params.put("pointMasterId", pointMasterId);

        oauthManager.sendPostRequest(url, params, listener, new MelvozaOAuthResponseConverter<CancelHistoryResult>() {
            @Override
            public CancelHistoryResult convert(String responseJson) {
                Map<String, Object> responseData = (Map<String, Object>) JSON.decode(responseJson);
                Object jsonData = responseData.get("data");
                CancelHistoryResult data = ClassUtil.adjustObjectType(jsonData, CancelHistoryResult.class);
                return data;
            }
        });
    }

    /*
     * ログイン成功後にタスクを実行する
     * ログインに失敗した場合はリスナーへ失敗を通知する
     */
    private void runNeedLoginTask(final MelvozaOAuthRequestListener listener, final Runnable runnable) {

        // The runnable is invoked inside the login success callback, so it runs on whichever
        // thread delivers that callback, and drawPoint's latch waits block that thread.
        oauthManager.login(new MelvozaOAuthRequestListener<Void>() {

            @Override
            public void onSuccess(Void unused) {
                runnable.run();
            }

            @Override
            public void onFailure(Throwable e) {
                // With a null listener, a login failure is dropped without notice.
                if (listener != null) {
                    listener.onFailure(e);
                }

            }
        });
    }

    /*
     * 取引キャンセルのログをログサーバーへ送信する
     */
    final void cancelLog(final String historyId, final int point, final String pointMasterId, final MelvozaOAuthRequestListener<Void> listener) {
        // This switches the shared manager back to the Melvoza client. Any later Amegold request has
        // to set its own client info again.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
        // Sent to the log server rather than BASE_URL.
        String url = MelvozaPlatformConst.LOG_SERVER_URL + "api/cancelLog";
        Map<String, String> params = new HashMap<String, String>();
        // The log server receives the logged-in user's Melvoza ID together with the history ID,
        // point count and point master code.
        params.put("id", oauthManager.getLoginUserMelvozaId());
        params.put("hid", historyId);
        // The int point is turned back into text for the query, e.g. 100 becomes "100".
        params.put("point", String.valueOf(point));
        params.put("pmid", pointMasterId);

        // No authorization is attached and no converter is given, which matches the Void result
        // type.
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, null);
    }

    /*
     * アメゴールド用リクエスト結果一時格納用インナークラス
     */

    // 取引ID発行
    public static class GetHistoryIdResultListener implements MelvozaOAuthRequestListener<GetHistoryIdResult> {
        /**
         * Written by the callback and read by the waiting thread after await. The countDown/await
         * pair makes these writes visible to that thread.
         */
        public GetHistoryIdResult result = null;
        public Throwable exception = null;
        /**
         * Counted down once by either callback; drawPoint creates each latch with a count of 1.
         */
        private final CountDownLatch latch;

        public GetHistoryIdResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(GetHistoryIdResult result) {
            this.result = result;
            // result is stored before countDown, so the waiter sees it as soon as await returns.
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable e) {
            // Stored before the latch is released, so drawPoint's null check on exception sees it.
            this.exception = e;
            latch.countDown();
        }
    }

    // ポイント減算
    public static class DrawPointResultListener implements MelvozaOAuthRequestListener<DrawPointResult> {
        /**
         * Uses the same capture pattern as GetHistoryIdResultListener; on success drawPoint hands
         * this result to the caller unchanged.
         */
        public DrawPointResult result = null;
        public Throwable exception = null;
        private final CountDownLatch latch;

        public DrawPointResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(DrawPointResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable e) {
            this.exception = e;
            latch.countDown();
        }
    }

    // 取引キャンセル
    public static class CancelHistoryResultListener implements MelvozaOAuthRequestListener<CancelHistoryResult> {
        /**
         * drawPoint never reads result; only exception is checked, and only for a debug log.
         */
        public CancelHistoryResult result = null;
        public Throwable exception = null;
        private final CountDownLatch latch;

        public CancelHistoryResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(CancelHistoryResult result) {
            this.result = result;
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable e) {
            this.exception = e;
            latch.countDown();
        }
    }

    // 取引ログキャンセル
    public static class CancelLogResultListener implements MelvozaOAuthRequestListener<Void> {
        /**
         * Has no result field, since the log request yields Void; drawPoint never reads this
         * exception either.
         */
        public Throwable exception = null;
        private final CountDownLatch latch;

        public CancelLogResultListener(CountDownLatch latch) {
            this.latch = latch;
        }

        @Override
        public void onSuccess(Void result) {
            // A success carries nothing, so only the latch is released.
            latch.countDown();
        }

        @Override
        public void onFailure(Throwable e) {
            this.exception = e;
            latch.countDown();
        }
    }
}

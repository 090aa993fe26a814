package jp.melvoza.amebasp.common.oauth;

/**
 * オフライン時のリクエストを保存し、オンライン時に再送信します。
 */
public interface MelvozaOAuthOfflineManager {

    /**
     * 後で再送信するリクエスト情報を登録します。
     */
    void registRequestInfo(MelvozaOAuthRequestInfo requestInfo);

    /**
     * 登録済みのリクエストをログインユーザについて再送信します。
     */
    void retryOfflineRequest(MelvozaOAuthManager oauthManager);

    /**
     * 再送信の完了を待ちます。
     */
    void waitForRetryComplete();
}

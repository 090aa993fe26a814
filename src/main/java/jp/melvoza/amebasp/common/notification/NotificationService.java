/*
 * Every method returns void because the proxy made by MelvozaOAuthManager.createRPCProxy turns
 * each call into a request, and nothing comes back from the call itself.
 */
package jp.melvoza.amebasp.common.notification;

/**
 * 通知のRPCインタフェースです(MelvozaSPサーバのrpc/notificationService.json)。<br>
 * 結果はプロキシを作ったときのリスナーに返ります。
 */
public interface NotificationService {

    void sendMessage(String toMelvozaId, String message, int messageType, long gameId, String gameToken);

    void receiveMessage(long gameId);

    void deleteMessage(long messageId, int checkKey);

    void getNotificationSetting(long gameId, String gameToken);

    void setNotificationSetting(NotificationSettingDto setting, long gameId, String gameToken);
}

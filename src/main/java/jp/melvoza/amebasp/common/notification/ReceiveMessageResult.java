/*
 * Bean for one received notification, with a getter and a setter for each field. The message field
 * stays raw text and has to be parsed separately to obtain a MessageDto.
 */
package jp.melvoza.amebasp.common.notification;

/**
 * 受信した通知メッセージです。messageはMessageDtoのJSONです。
 */
public class ReceiveMessageResult {

    private long notificationId;

    /**
     * messageType is an int, the same type as the messageType argument of
     * NotificationService.sendMessage.
     */
    private int messageType;

    private String gameName;

    private String message;

    /**
     * iconFileUrl is stored as a plain string, and nothing here checks that it forms a URL.
     */
    private String iconFileUrl;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIconFileUrl() {
        return iconFileUrl;
    }

    public void setIconFileUrl(String iconFileUrl) {
        this.iconFileUrl = iconFileUrl;
    }
}

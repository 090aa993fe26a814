/*
 * Bean holding one game's notification settings, with a getter and a setter for each field and no
 * checks on any value.
 */
package jp.melvoza.amebasp.common.notification;

/**
 * ゲーム毎の通知の許可設定です。fromTime/toTimeは時間帯(時)です。
 */
public class NotificationSettingDto {

    private boolean notificationApproval;

    /**
     * fromTime and toTime are boxed Integers, so unlike the primitive fields they can be null.
     * Nothing keeps them within 0 to 23 or fromTime before toTime.
     */
    private Integer fromTime;

    private Integer toTime;

    /**
     * approvalMessageType is a long, while the messageType in ReceiveMessageResult and in
     * sendMessage is an int.
     */
    private long approvalMessageType;

    public boolean getNotificationApproval() {
        return notificationApproval;
    }

    public void setNotificationApproval(boolean notificationApproval) {
        this.notificationApproval = notificationApproval;
    }

    public Integer getFromTime() {
        return fromTime;
    }

    public void setFromTime(Integer fromTime) {
        this.fromTime = fromTime;
    }

    public Integer getToTime() {
        return toTime;
    }

    public void setToTime(Integer toTime) {
        this.toTime = toTime;
    }

    public long getApprovalMessageType() {
        return approvalMessageType;
    }

    public void setApprovalMessageType(long approvalMessageType) {
        this.approvalMessageType = approvalMessageType;
    }
}

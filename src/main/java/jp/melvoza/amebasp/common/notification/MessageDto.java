/*
 * Plain bean with a getter and a setter for each field, filled from the JSON held in the message
 * of ReceiveMessageResult.
 */
package jp.melvoza.amebasp.common.notification;

/**
 * 通知メッセージの内容です。actionTypeは1:何もしない 2:コンテナ起動 3:WEBアプリ起動 4:クラスを指定してActivity起動です。
 */
public class MessageDto {

    private String message;

    /**
     * Nothing limits actionType to 1 through 4. A new instance holds 0, which matches none of the
     * listed kinds.
     */
    private int actionType;

    private String action;

    private String extendInfo;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getExtendInfo() {
        return extendInfo;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }
}

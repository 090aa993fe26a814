/*
 * Holds a user's ID and nickname as plain getter-setter properties; both stay null until their
 * setters run.
 */
package jp.melvoza.amebasp.core.platform.pigg;

/**
 * ピグのユーザ情報です。
 */
public class GetUserResult {

    private String melvozaId;

    private String nickname;

    public String getMelvozaId() {
        return melvozaId;
    }

    public void setMelvozaId(String melvozaId) {
        this.melvozaId = melvozaId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

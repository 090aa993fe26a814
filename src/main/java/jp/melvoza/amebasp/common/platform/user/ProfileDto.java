/*
 * Holds a user's ID through a plain getter and setter; null until set.
 */
package jp.melvoza.amebasp.common.platform.user;

/**
 * ユーザのプロフィールです。
 */
public class ProfileDto {

    private String melvozaId;

    public String getMelvozaId() {
        return melvozaId;
    }

    public void setMelvozaId(String melvozaId) {
        this.melvozaId = melvozaId;
    }
}

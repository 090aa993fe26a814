/*
 * Holds one owner's ID through a plain getter and setter; null until set.
 */
package jp.melvoza.amebasp.common.platform.user;

/**
 * アメンバーのオーナー(アメンバーになっている相手)です。
 */
public class OwnerDto {

    private String melvozaId;

    public String getMelvozaId() {
        return melvozaId;
    }

    public void setMelvozaId(String melvozaId) {
        this.melvozaId = melvozaId;
    }
}

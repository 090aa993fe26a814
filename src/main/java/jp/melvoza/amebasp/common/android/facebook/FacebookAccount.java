/*
 * Immutable holder pairing an access token with its expiry time. Both values are fixed at
 * construction and are only read back through the getters.
 */
package jp.melvoza.amebasp.common.android.facebook;

/**
 * Facebookのアカウント(アクセストークン)です。expireは有効期限の絶対時刻(ミリ秒)、-1は期限なしです。
 */
public class FacebookAccount {

    private final String accessToken;

    private final long expire;

    public FacebookAccount(String accessToken, long expire) {
        this.accessToken = accessToken;
        this.expire = expire;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpire() {
        return expire;
    }
}

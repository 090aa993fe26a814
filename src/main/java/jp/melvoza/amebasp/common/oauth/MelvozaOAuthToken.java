/*
 * Immutable token holding the access and refresh tokens and an absolute expiry in milliseconds.
 * The constructor sets each field once without checking it, and the getters only read.
 */
package jp.melvoza.amebasp.common.oauth;

/**
 * アメーバOAuthのトークン情報です。expireは有効期限の絶対時刻(ミリ秒)です。
 */
public class MelvozaOAuthToken {

    private final String accessToken;

    private final String refreshToken;

    private final long expire;

    public MelvozaOAuthToken(String accessToken, String refreshToken, long expire) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expire = expire;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpire() {
        return expire;
    }
}

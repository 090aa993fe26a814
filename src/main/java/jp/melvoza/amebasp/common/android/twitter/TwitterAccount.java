/*
 * Mutable holder of a user name, token and token secret. All three fields are public and are set
 * together by the constructor.
 */
package jp.melvoza.amebasp.common.android.twitter;

/**
 * Twitterのアカウント(アクセストークン)です。JSONで保存されます。
 */
public class TwitterAccount {

    public String userName;

    public String token;

    public String tokenSecret;

    public TwitterAccount(String userName, String token, String tokenSecret) {
        this.userName = userName;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }
}

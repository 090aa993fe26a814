/*
 * Collects the OAuth client settings as static fields: credentials and scopes, HTTP timeouts, the
 * receive interval, server URLs, the redirect scheme and boolean switches. Only the two URL fields
 * are non-final. Each takes a system property when the class is initialised and otherwise a
 * default. OAUTH_TOKEN_URL is built from OAUTH_SERVER_URL at that moment, so with no properties
 * set it equals the server URL plus "token". A later assignment to OAUTH_SERVER_URL leaves the
 * token URL unchanged.
 */
package jp.melvoza.amebasp.common.oauth;

/**
 * アメーバOAuthの設定値です。<br>
 * サーバのアドレスは設定値で、Javaのシステムプロパティで置き換えられます(実行時に代入も可)。
 */
public class MelvozaOAuthConst {

    private MelvozaOAuthConst() {
    }

    /** アプリのOAuthクライアントID */
    public static final String MELVOZA_CLIENT_ID = "YOUR_MELVOZA_CLIENT_ID";

    /** アプリのOAuthクライアントシークレット */
    public static final String MELVOZA_CLIENT_SECRET = "YOUR_MELVOZA_CLIENT_SECRET";

    /** アプリのOAuthスコープ */
    public static final String MELVOZA_SCOPE = "profile,blog,image";

    /** アメゴールドのクライアントID(このアプリでは使わないので空) */
    public static final String AMEGOLD_CLIENT_ID = "";

    /**
     * Final, unlike the URL fields, so the secret and scope for AmeGold cannot be replaced at run
     * time.
     */
    public static final String AMEGOLD_CLIENT_SECRET = "";

    public static final String AMEGOLD_SCOPE = "amegold";

    /** HTTPのコネクションタイムアウト(ミリ秒) */
    public static final int CONNECTION_TIMEOUT = 10 * 1000;

    /** HTTPのソケットタイムアウト(ミリ秒) */
    public static final int SOCKET_TIMEOUT = 30 * 1000;

    /** 通知受信を行う間隔(受信したブロードキャストの数)。0の場合は受信しない */
    public static final int RECEIVE_INTERVAL = 1;

    /** OAuthサーバのURL(末尾は"/") */
    public static String OAUTH_SERVER_URL = System.getProperty("melvoza.oauth.url", "https://oauth.melvoza.example/");

    /** OAuthトークン取得のURL */
    public static String OAUTH_TOKEN_URL = System.getProperty("melvoza.oauth.token.url", OAUTH_SERVER_URL + "token");

    public static final String USER_AGENT = "MelvozaSP Android";

    /** 認可後のリダイレクト先のスキーム */
    public static final String APPLICATION_SCHEME = "decopic-melvoza";

    /** trueの場合はアメーバのアプリ(ログイン画面を他アプリのものを使う) */
    public static final boolean IS_MELVOZA = false;

    /** trueの場合は認証が必要なリクエストでログイン画面を表示せずにエラーにする */
    public static final boolean AUTH_DISPLAY_VISIBLE = false;

    /** trueの場合は非会員モードを使う */
    public static final boolean VISITOR_ENABLE = false;
}

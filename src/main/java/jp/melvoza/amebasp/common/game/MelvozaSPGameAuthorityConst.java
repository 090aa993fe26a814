/*
 * The fields are public, static and not final, so the app assigns its game id, secret and key at
 * run time, and readers see the latest values.
 */
package jp.melvoza.amebasp.common.game;

/**
 * ゲームの認証情報です。ゲームとして登録したアプリが設定します。<br>
 * GAME_IDがnullの場合はゲームではなく、通知受信と認証ヘッダは使いません。
 */
public class MelvozaSPGameAuthorityConst {

    private MelvozaSPGameAuthorityConst() {
    }

    public static Long GAME_ID = null;

    public static String GAME_SECRET = "YOUR_GAME_SECRET";

    public static String GAME_KEY = "YOUR_GAME_KEY";
}

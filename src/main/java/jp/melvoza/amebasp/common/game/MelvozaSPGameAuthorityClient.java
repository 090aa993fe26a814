/*
 * Base for RPC clients that build a signed game token and read version strings. createGameToken
 * appends a random nonce, the current time in milliseconds, the game id and the shared game key to
 * the caller's values, and signs the list with SecretTokenCreator under the game secret. The three
 * version helpers turn strings such as "2.5.1" into ints, each falling back to 1.
 */
package jp.melvoza.amebasp.common.game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;
import jp.melvoza.amebasp.common.util.StringUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Melvoza SP ゲーム用 認証
 *
 */
public abstract class MelvozaSPGameAuthorityClient extends AbstractMelvozaSPRPCClient {

  private static final Log log = LogFactory.getLog(MelvozaSPGameAuthorityClient.class);

  protected static String lastRegistEnrollmentMelvozaId = null;

  public MelvozaSPGameAuthorityClient(MelvozaOAuthManager manager) {
    super(manager);
  }

  /**
   * ゲームIDを取得する
   */
  protected long getGameId() {
    return MelvozaSPGameAuthorityConst.GAME_ID;
  }

  /**
   * ゲーム用トークンを作成する
   */
  protected String createGameToken(Object... vals) {
    List<Object> list = new ArrayList<>();

    // 入力値を設定
    if (vals != null && vals.length != 0) {
      list.addAll(Arrays.asList(vals));
    }

    // パラメータを設定
    String nonce = UUID.randomUUID().toString();
    list.add(nonce);

    // タイムスタンプを設定
    String timestamp = String.valueOf(System.currentTimeMillis());
    // The order of these additions is the order fed into the HMAC, so changing it changes every
    // token.
    list.add(timestamp);

    // ゲームを設定
    list.add(getGameId());

    // 共通鍵を設定
    list.add(MelvozaSPGameAuthorityConst.GAME_KEY);

    String secret = SecretTokenCreator.createToken(MelvozaSPGameAuthorityConst.GAME_SECRET, list.toArray(new Object[0]));
    // Only the nonce, the timestamp and the HMAC appear in the token; the caller's values, the
    // game id and the key are present only inside the HMAC.
    return nonce + ":" + timestamp + ":" + secret;
  }

  /**
   * 文字列バージョンから、バージョン番号の数値（メジャー）を取得する
   */
  protected int getMajorVersionFromStringVersion(String version) {
    int majorVersionRet = 1;
    if (version != null && !"".equals(version)) {
      String majorVersion;
      // Example: "2.5.1" gives "2" and returns 2; "7" has no dot and returns 7; "v2.0" fails to
      // parse and returns 1.
      int pos = version.indexOf('.');
      if (pos != -1) {
        majorVersion = version.substring(0, pos);
      } else {
        majorVersion = version;
      }
      try {
        majorVersionRet = Integer.parseInt(majorVersion);
      } catch (NumberFormatException e) {
      }
    }
    return majorVersionRet;
  }

  /**
   * 文字列バージョンから、バージョン番号の数値（マイナー）を取得する
   */
  protected int getMinorVersionFromStringVersion(String version) {
    int minorVersionRet = 1;
    if (version != null && !"".equals(version)) {
      String minorVersion;
      int pos = version.lastIndexOf('.');
      if (pos != -1) {
        // lastIndexOf takes the final part: "2.5.1" gives 1, not 5, and "3.12" gives 12.
        minorVersion = version.substring(pos + 1, version.length());
      } else {
        minorVersion = version;
      }
      try {
        minorVersionRet = Integer.parseInt(minorVersion);
      } catch (NumberFormatException e) {
      }
    }
    return minorVersionRet;
  }

  /**
   * 文字列バージョンから、変換する
   */
  protected int getConvertVersionFromStringVersion(String version) {
    int convertVersionRet = 1;
    if (version != null && !"".equals(version)) {
      // Dots and underscores are removed before parsing: "2.5.1" gives 251 and "1_0_3" gives 103;
      // text with any other characters stays at 1.
      String tmpVersion = StringUtil.replace(version, ".", "");
      tmpVersion = StringUtil.replace(tmpVersion, "_", "");
      try {
        convertVersionRet = Integer.parseInt(tmpVersion);
      } catch (NumberFormatException e) {
      }
    }
    return convertVersionRet;
  }
}

/*
 * Produces a Base64 HMAC-SHA1 of a list of values keyed by a secret string, for tamper detection.
 * createToken feeds each value into the MAC in argument order, as bytes from
 * convertObjectToByteArray. That method uses the raw bytes for byte[], a single zero byte for
 * null, and UTF-8 text for everything else.
 */
package jp.melvoza.amebasp.common.game;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import net.arnx.jsonic.JSON;

import org.apache.commons.codec.binary.Base64;

/**
 * 改竄検知用に使用する簡易トークンを生成する
 *
 */
public class SecretTokenCreator {
  private static final String ALGORITHM = "HmacSHA1";

  private SecretTokenCreator() {}

  public static final String createToken(String secretKey, Object... vals) {
    // シークレットと共に、パラメータを順番にHMACへ含める
    try {
      // The key bytes are the UTF-8 encoding of secretKey; any failure here or below, including a
      // null key, is rethrown as a RuntimeException.
      Key key = new SecretKeySpec(secretKey.getBytes("UTF-8"), ALGORITHM);
      Mac mac = Mac.getInstance(key.getAlgorithm());
      mac.init(key);
      if (vals != null && vals.length != 0) {
        for (Object v : vals) {
          byte[] byteArray = convertObjectToByteArray(v);
          // Values are concatenated without separators, so the MAC covers only the joined bytes,
          // in order.
          mac.update(byteArray);
        }
      }
      // With no values, this is the MAC of empty input under the key.
      byte[] rawHmac = mac.doFinal();
      byte[] base64Bytes = Base64.encodeBase64(rawHmac);
      return new String(base64Bytes);
    } catch (Exception e) {
      throw new RuntimeException("秘密鍵を使った改竄検知用のトークンを作成に失敗しました。", e);
    }
  }

  private static byte[] convertObjectToByteArray(Object val) {
    byte[] byteArray;
    if (val == null) {
      // A null becomes one zero byte, which differs from an empty string; an empty string
      // contributes no bytes.
      byteArray = new byte[] {0};
    } else if (val instanceof byte[]) {
      byteArray = (byte[])val;
    } else {
      String tempStr;
      if (val instanceof boolean[]) {
        // Arrays are signed as their Arrays.toString text, e.g. int[]{1, 2} gives "[1, 2]".
        tempStr = Arrays.toString((boolean[])val);
      } else if (val instanceof char[]) {
        tempStr = Arrays.toString((char[])val);
      } else if (val instanceof short[]) {
        tempStr = Arrays.toString((short[])val);
      } else if (val instanceof int[]) {
        tempStr = Arrays.toString((int[])val);
      } else if (val instanceof long[]) {
        tempStr = Arrays.toString((long[])val);
      } else if (val instanceof float[]) {
        tempStr = Arrays.toString((float[])val);
      } else if (val instanceof double[]) {
        tempStr = Arrays.toString((double[])val);
      } else if (val instanceof Object[]) {
        tempStr = Arrays.toString((Object[])val);
      } else if (val instanceof Boolean || val instanceof Character || val instanceof Short || val instanceof Integer || val instanceof Long
          || val instanceof Float || val instanceof Double || val instanceof String) {
        tempStr = val.toString();
      } else if (val instanceof Date) {
        // Dates are signed as their epoch-millisecond value, e.g. "0" for the epoch itself.
        tempStr = String.valueOf(((Date)val).getTime());
      } else if (val instanceof Timestamp) {
        tempStr = String.valueOf(((Timestamp)val).getTime());
      } else {
        // それ以外はJSONとみなしてシリアライズ
        tempStr = JSON.encode(val);
      }

      try {
        byteArray = tempStr.getBytes("UTF-8");
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException("文字列をバイト配列に変換するのに失敗しました。", e);
      }
    }
    return byteArray;
  }
}

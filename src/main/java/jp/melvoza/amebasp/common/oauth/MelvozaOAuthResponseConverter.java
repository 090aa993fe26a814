package jp.melvoza.amebasp.common.oauth;

/**
 * レスポンス本文を結果オブジェクトに変換します。
 *
 * @param <T> 結果の型
 */
public interface MelvozaOAuthResponseConverter<T> {

    T convert(String response);
}

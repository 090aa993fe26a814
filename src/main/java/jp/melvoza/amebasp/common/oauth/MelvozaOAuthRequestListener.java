package jp.melvoza.amebasp.common.oauth;

/**
 * リクエスト結果を受け取るリスナーです。
 *
 * @param <T> 結果の型
 */
public interface MelvozaOAuthRequestListener<T> {

    void onSuccess(T result);

    void onFailure(Throwable e);
}

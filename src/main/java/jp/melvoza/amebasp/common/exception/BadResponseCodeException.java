/*
 * Unchecked ServerCallException that keeps the HTTP status. For example, new
 * BadResponseCodeException(503) carries the message "bad responseCode:503" and getResponseCode
 * returns 503.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * サーバが200以外のレスポンスコードを返したことを表します。
 */
public class BadResponseCodeException extends ServerCallException {

    private static final long serialVersionUID = 1L;

    private final int responseCode;

    public BadResponseCodeException(int responseCode) {
        this("bad responseCode:" + responseCode, responseCode);
    }

    public BadResponseCodeException(String message, int responseCode) {
        super(message);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

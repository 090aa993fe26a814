/*
 * Unchecked root of the server call exceptions, so none of them needs a throws clause. Catching it
 * also catches subclasses such as BadResponseCodeException.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * サーバ呼び出しの失敗を表します。
 */
public class ServerCallException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ServerCallException(String message) {
        super(message);
    }

    public ServerCallException(Throwable cause) {
        super(cause);
    }

    public ServerCallException(String message, Throwable cause) {
        super(message, cause);
    }
}

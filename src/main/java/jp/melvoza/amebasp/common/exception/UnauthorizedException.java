/*
 * Unchecked ServerCallException built from either a message or a cause. With a cause, the message
 * becomes the cause's toString.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * 認証されていない(トークンが無効な)ことを表します。
 */
public class UnauthorizedException extends ServerCallException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedException(String message) {
        super(message);
    }

    public UnauthorizedException(Throwable cause) {
        super(cause);
    }
}

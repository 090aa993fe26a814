/*
 * Unchecked ServerCallException whose type lets listeners tell a cancel chosen by the user apart
 * from a real failure.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * ユーザがログイン(認可)をキャンセルしたことを表します。
 */
public class AuthorizedCancelByUserException extends ServerCallException {

    private static final long serialVersionUID = 1L;

    public AuthorizedCancelByUserException(String message) {
        super(message);
    }
}

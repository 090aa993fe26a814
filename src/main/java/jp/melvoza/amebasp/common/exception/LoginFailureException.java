/*
 * Unchecked ServerCallException with the fixed message "login failure" and no cause.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * サーバでのログインに失敗したことを表します。
 */
public class LoginFailureException extends ServerCallException {

    private static final long serialVersionUID = 1L;

    public LoginFailureException() {
        super("login failure");
    }
}

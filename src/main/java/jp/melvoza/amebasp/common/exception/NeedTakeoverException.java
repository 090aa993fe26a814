/*
 * Unchecked ServerCallException with the fixed message "need takeover" and no cause.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * サーバがアカウントの引き継ぎを求めたことを表します。
 */
public class NeedTakeoverException extends ServerCallException {

    private static final long serialVersionUID = 1L;

    public NeedTakeoverException() {
        super("need takeover");
    }
}

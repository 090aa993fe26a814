/*
 * Unchecked ServerCallException whose type alone selects the offline message in
 * MelvozaMaintenanceListener.
 */
package jp.melvoza.amebasp.common.exception;

/**
 * オフラインのためサーバを呼び出せなかったことを表します。
 */
public class OfflineServerCallException extends ServerCallException {

    private static final long serialVersionUID = 1L;

    public OfflineServerCallException(String message) {
        super(message);
    }
}

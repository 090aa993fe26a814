package jp.co.weltalin.android.tracker;

/**
 * A tracker step (configuration load, log send) that failed.
 */
public class TrackerException extends Exception {

    public TrackerException(String message) {
        super(message);
    }

    public TrackerException(String message, Throwable cause) {
        super(message, cause);
    }
}

package jp.co.weltalin.android.tracker.util.http;

/**
 * A request that could not be made or that the server answered with an error status.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}

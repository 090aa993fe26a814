/*
 * Stand-in for the maker's Twitter SDK (com.cf.twitter.core): an error of the sign-in page or of
 * an API call, with the HTTP status the API answered (0 when there was no answer).
 */
package com.cf.twitter.core;

public class TwitterException extends Exception {
    private final int statusCode;

    public TwitterException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}

/*
 * Stand-in for the maker's Twitter SDK (com.cf.twitter.core): a refused authorization.
 */
package com.cf.twitter.core;

public class TwitterAuthError extends Exception {
    public TwitterAuthError(String message) {
        super(message);
    }
}

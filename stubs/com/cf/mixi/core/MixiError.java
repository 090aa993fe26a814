/*
 * Stand-in for the maker's mixi SDK (com.cf.mixi.core): an error the authorization answered.
 */
package com.cf.mixi.core;

public class MixiError extends Exception {
    public MixiError(String message) {
        super(message);
    }
}

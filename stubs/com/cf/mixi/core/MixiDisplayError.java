/*
 * Stand-in for the maker's mixi SDK (com.cf.mixi.core): the sign-in page could not be shown.
 */
package com.cf.mixi.core;

public class MixiDisplayError extends Exception {
    public MixiDisplayError(String message) {
        super(message);
    }
}

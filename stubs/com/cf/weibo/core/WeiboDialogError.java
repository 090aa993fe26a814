/*
 * Stand-in for the maker's Weibo SDK (com.cf.weibo.core): the sign-in page could not be shown.
 */
package com.cf.weibo.core;

public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}

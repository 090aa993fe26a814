/*
 * Stand-in for the maker's Weibo SDK (com.cf.weibo.core): an error the authorization answered.
 */
package com.cf.weibo.core;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}

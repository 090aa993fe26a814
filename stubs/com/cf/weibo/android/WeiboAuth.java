/*
 * Stand-in for the Weibo SDK's authorization holder (com.cf.weibo.android.WeiboAuth). The send
 * complete screen only declares a field of it; WeiboManager holds the sign-in.
 */
package com.cf.weibo.android;

public class WeiboAuth {
}

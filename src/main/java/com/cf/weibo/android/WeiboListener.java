/*
 * Reports only load failures of the Weibo sign-in dialog, together with the exception raised.
 */
package com.cf.weibo.android;

/**
 * サインイン画面(WeiboDialog)の読み込みに失敗したときに呼ばれるリスナー。
 * サインインの結果はハンドラーへ送られる。
 */
public interface WeiboListener {
	void onFailure(Exception e);
}

/*
 * Reports only load failures of the Twitter sign-in dialog, with the exception that occurred.
 */
package com.cf.twitter.android;

/**
 * サインイン画面(TwitterDialog)の読み込みに失敗したときに呼ばれるリスナー。
 * サインインの結果はハンドラーへ送られる。
 */
public interface DialogListener {
	void onFailure(Exception e);
}

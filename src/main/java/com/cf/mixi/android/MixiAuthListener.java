/*
 * Reports only load failures of the mixi sign-in dialog, passing the exception that occurred.
 */
package com.cf.mixi.android;

/**
 * サインイン画面(MixiConnectDialog)の読み込みに失敗したときに呼ばれるリスナー。
 * サインインの結果はハンドラーへ送られる。
 */
public interface MixiAuthListener {
	void onFailure(Exception e);
}

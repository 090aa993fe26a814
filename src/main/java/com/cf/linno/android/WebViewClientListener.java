/*
 * Receives LinnoCommunityWebViewClient events as an event code plus a payload, such as the page
 * URL.
 */
package com.cf.linno.android;

/**
 * LinnoCommunityWebViewClientの読み込みの通知を受ける(LISTENER_*)
 */
public interface WebViewClientListener {
	void onEvent(int event, Object data);
}

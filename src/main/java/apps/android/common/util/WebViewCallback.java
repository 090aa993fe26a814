/*
 * App services offered to web pages: app key, per-package message, device id, title changes and
 * URL opening.
 */
package apps.android.common.util;

/**
 * WebViewのページから呼ばれるアプリ側の処理
 */
public interface WebViewCallback {
	/** @return true:表示中のページが応えてよいページ(他のページにはブリッジは何もしない) */
	boolean isOwnPage();

	String getAppKey();

	String getPackageMessage(String packageName);

	/** 端末固有のID(ContextのgetUserIdと重ならない名前) */
	String getUniqueUserId();

	void showTitle(String title);

	void openUrl(String url);

	void updateTitle(String message);
}

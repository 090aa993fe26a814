package apps.android.common.util;

/**
 * WebViewのページから呼ばれるアプリ側の処理
 */
public interface WebViewCallback {
	String getAppKey();

	String getPackageMessage(String packageName);

	/** 端末固有のID(ContextのgetUserIdと重ならない名前) */
	String getUniqueUserId();

	void showTitle(String title);

	void openUrl(String url);

	void updateTitle(String message);
}

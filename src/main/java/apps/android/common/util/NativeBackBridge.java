/*
 * Exposes methods to page JavaScript that forward to a WebViewCallback only while its isOwnPage
 * reports true. Otherwise the getters return null and the actions do nothing. The callback must be
 * set before any call.
 */
package apps.android.common.util;

/**
 * WebViewのJavaScriptから呼ばれるブリッジ。呼び出しをWebViewCallbackへ渡す(応えてよいページからのときだけ)
 */
public class NativeBackBridge {
	private WebViewCallback listener;

	public void setWebviewCallLauncherListener(WebViewCallback listener) {
		// Replaces any earlier callback, and every later call goes through this one.
		this.listener = listener;
	}

	public String getAppKey() {
		return listener.isOwnPage() ? listener.getAppKey() : null;
	}

	public String getPackageMessage(String packageName) {
		return listener.isOwnPage() ? listener.getPackageMessage(packageName) : null;
	}

	public String getUserId() {
		return listener.isOwnPage() ? listener.getUniqueUserId() : null;
	}

	public void showTitle(String title) {
		if (listener.isOwnPage()) {
			listener.showTitle(title);
		}
	}

	public void openUrl(String url) {
		if (listener.isOwnPage()) {
			listener.openUrl(url);
		}
	}

	public void updateTitle(String message) {
		if (listener.isOwnPage()) {
			listener.updateTitle(message);
		}
	}
}

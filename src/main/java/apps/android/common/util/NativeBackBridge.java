package apps.android.common.util;

/**
 * WebViewのJavaScriptから呼ばれるブリッジ。呼び出しをWebViewCallbackへ渡す
 */
public class NativeBackBridge {
	private WebViewCallback listener;

	public void setWebviewCallLauncherListener(WebViewCallback listener) {
		this.listener = listener;
	}

	public String getAppKey() {
		return listener.getAppKey();
	}

	public String getPackageMessage(String packageName) {
		return listener.getPackageMessage(packageName);
	}

	public String getUserId() {
		return listener.getUniqueUserId();
	}

	public void showTitle(String title) {
		listener.showTitle(title);
	}

	public void openUrl(String url) {
		listener.openUrl(url);
	}

	public void updateTitle(String message) {
		listener.updateTitle(message);
	}
}

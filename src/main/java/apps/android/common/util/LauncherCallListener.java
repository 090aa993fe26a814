package apps.android.common.util;

/**
 * WebViewのJavaScriptからアプリの画面を呼び出されたときのリスナ
 */
public interface LauncherCallListener {
	/** @param message JavaScriptから渡された値 */
	void onCallLauncher(String message);
}

package apps.android.common.util;

/**
 * JSブリッジ(LinnoJsBridge)からネイティブ画面を呼び出すときのリスナー
 */
public interface LauncherCallListener {
	/**
	 * @param categoryId ページが渡す呼び出しの種類
	 */
	void onCallLauncher(String categoryId);
}

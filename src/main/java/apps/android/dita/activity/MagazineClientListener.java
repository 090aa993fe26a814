/*
 * Maps web view client events onto the activity's web view. Load start shows the spinner, finalize
 * hides both spinner and cover, and initial load hides only the cover; other events are ignored.
 */
package apps.android.dita.activity;

import com.cf.linno.android.LinnoCommunityWebViewClient;
import com.cf.linno.android.WebViewClientListener;

/**
 * コミュニティ画面の読み込み中表示: 読み込み開始でぐるぐるを出し、終わったらぐるぐるとカバーを消す
 */
class MagazineClientListener implements WebViewClientListener {
	private final MagazineLauncherActivity activity;

	MagazineClientListener(MagazineLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onEvent(int event, Object data) {
		switch (event) {
		case LinnoCommunityWebViewClient.LISTENER_START_LOAD:
			activity.webView.showSpinner();
			break;
		case LinnoCommunityWebViewClient.LISTENER_FINALIZE_BUTTON:
			activity.webView.hiddenSpinner();
			activity.webView.hiddenCover();
			break;
		case LinnoCommunityWebViewClient.LISTENER_INIT_LOAD:
			activity.webView.hiddenCover();
			break;
		}
	}
}

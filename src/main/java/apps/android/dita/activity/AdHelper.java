/*
 * Static helpers over the Linno singleton: one sets its listener, and each getter builds a new
 * object around that same instance on every call.
 */
package apps.android.dita.activity;

import com.cf.linno.android.Linno;
import com.cf.linno.android.LinnoListener;

/**
 * トップ画面が使うLinnoの広告・ダウンロード部品
 */
class AdHelper {

	static void setListener(LinnoListener listener) {
		Linno.getInstance().setListener(listener);
	}

	static com.cf.linno.android.q getAdManager() {
		return new com.cf.linno.android.q(Linno.getInstance());
	}

	static com.cf.linno.android.o getAdController() {
		return new com.cf.linno.android.o(Linno.getInstance());
	}
}

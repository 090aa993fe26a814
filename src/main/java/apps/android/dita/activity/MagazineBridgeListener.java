/*
 * Passes each result from the community page bridge to the activity's messageHandler. The result
 * code becomes the message's what, and the returned map is copied into its data bundle.
 */
package apps.android.dita.activity;

import android.os.Bundle;
import android.os.Message;

import com.cf.linno.android.LinnoBridgeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * コミュニティのページからの呼び出しを画面のmessageHandlerへ渡す(結果コード = メッセージ、値 = データ)
 */
class MagazineBridgeListener implements LinnoBridgeListener {
	private final MagazineLauncherActivity activity;

	MagazineBridgeListener(MagazineLauncherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(boolean result, int resultCode, HashMap<String, String> retValues) {
		Bundle data = new Bundle();
		// A null map still gives the message an empty bundle.
		if (retValues != null) {
			for (Map.Entry<String, String> entry : retValues.entrySet()) {
				data.putString(entry.getKey(), entry.getValue());
			}
		}
		Message msg = activity.messageHandler.obtainMessage(resultCode);
		msg.setData(data);
		activity.messageHandler.sendMessage(msg);
	}
}

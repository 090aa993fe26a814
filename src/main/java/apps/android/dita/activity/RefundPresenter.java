/*
 * Turns each refund server reply or failure into messages for RefundActivity.handler. Every reply
 * and failure first sends 5. An error field or a failure then sends 6 with the message text and
 * whether OK should close the screen, which is true only for the status call. A good refund reply
 * sends 4 with the email and key; other replies send 7 while refunds are closed, or else 0, 1, 3
 * or 8 by the status field.
 */
package apps.android.dita.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.privinex.decopic.R;
import com.refund.api.client.RefundApiClient;

import org.json.JSONObject;

/**
 * 返金サーバーの応答を返金画面のハンドラへのメッセージにする
 */
public class RefundPresenter implements RefundApiClient.Listener {
	private final RefundActivity activity;

	public RefundPresenter(RefundActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReply(String api, JSONObject reply) {
		send(5, null);
		if (reply.has("error")) {
			showAlert(reply.optString("error"), RefundApiClient.STATUS.equals(api));
			return;
		}
		Bundle data = new Bundle();
		if (RefundApiClient.REFUND.equals(api)) {
			// 申し込み完了: 確認画面で入力されたメールアドレスと認証キーを表示する
			Fragment confirm = activity.getSupportFragmentManager().findFragmentById(R.id.refund_fragment_container);
			data.putString("email", confirm.getArguments().getString("email"));
			data.putString("auth_key", reply.optString("auth_key"));
			send(4, data);
		} else if (!activity.isRefundOpen()) {
			send(7, null);
		} else if ("unverified".equals(reply.optString("status"))) {
			send(0, null);
		} else if ("open".equals(reply.optString("status"))) {
			data.putInt("refund_amount", reply.optInt("refund_amount"));
			send(1, data);
		} else if ("applied".equals(reply.optString("status"))) {
			data.putString("auth_key", reply.optString("auth_key"));
			send(3, data);
		} else {
			send(8, null);
		}
	}

	@Override
	public void onFailure(String api, Exception e) {
		send(5, null);
		showAlert(activity.getString(R.string.refund_error), RefundApiClient.STATUS.equals(api));
	}

	/**
	 * @param returnAfterShow true:OKで画面を閉じる
	 */
	private void showAlert(String message, boolean returnAfterShow) {
		Bundle data = new Bundle();
		data.putString("msg", message);
		data.putBoolean("return_after_show", returnAfterShow);
		send(6, data);
	}

	private void send(int what, Bundle data) {
		Message msg = activity.handler.obtainMessage(what);
		if (data != null) {
			msg.setData(data);
		}
		activity.handler.sendMessage(msg);
	}
}

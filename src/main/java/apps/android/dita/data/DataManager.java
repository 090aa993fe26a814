/*
 * Hands screens the refund API client, built lazily from the logged-in user's ID and the last
 * registered listener.
 */
package apps.android.dita.data;

import android.content.Context;

import apps.android.dita.activity.SessionHolder;

import com.refund.api.client.RefundApiClient;

/**
 * 画面から使うデータの窓口。返金の問い合わせ先を持つ
 */
public class DataManager {
	private final Context context;
	private RefundApiClient.Listener refundPresenter;
	private RefundApiClient refundApiClient;

	public DataManager(Context context) {
		this.context = context;
	}

	/**
	 * 返金サーバーに利用者を示す値(ログインユーザーのID)
	 */
	public String getVerifier() {
		// Empty text when no user ID is stored.
		return new SessionHolder(context).getSessionInfo().userId;
	}

	/**
	 * 返金サーバーの応答を受け取る先を登録する
	 */
	public void setRefundPresenter(RefundApiClient.Listener presenter) {
		refundPresenter = presenter;
		// Dropping the client makes the next getRefundApiClient build a new one with this
		// listener.
		refundApiClient = null;
	}

	public RefundApiClient getRefundApiClient() {
		if (refundApiClient == null) {
			refundApiClient = new RefundApiClient(getVerifier(), refundPresenter);
		}
		return refundApiClient;
	}
}

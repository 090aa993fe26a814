package jp.melvoza.amebasp.common.android.notification;

import android.content.Context;

import jp.melvoza.amebasp.common.game.MelvozaSPGameAuthorityClient;
import jp.melvoza.amebasp.common.notification.MessageDto;
import jp.melvoza.amebasp.common.notification.NotificationService;
import jp.melvoza.amebasp.common.notification.NotificationSettingDto;
import jp.melvoza.amebasp.common.notification.ReceiveMessageResult;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;

import net.arnx.jsonic.JSON;

/**
 * Each call resets the manager's client info to the Melvoza values before creating the proxy. This
 * keeps a request from going out with client info set elsewhere, such as by MixiOAuthManager's
 * constructor.
 */
public class MelvozaSPNotificationClient extends MelvozaSPGameAuthorityClient {

	/**
	 * コンストラクタ.
	 * @param oauthManager MelvozaOAuthManager
	 */
	public MelvozaSPNotificationClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * メッセージ送信APIを呼び出す.
	 * @param toMelvozaId 送信先アメーバID
	 * @param message 送信メッセージ本文
	 * @param actionType アクション種別
	 * @param action アクション情報
	 * @param listener リスナ
	 */
	public void sendMessage(String toMelvozaId, String message, int actionType, String action,
			MelvozaOAuthRequestListener<Void> listener) {
		MessageDto dto = new MessageDto();
		dto.setMessage(message);
		dto.setActionType(actionType);
		dto.setAction(action);

		// Set before createRPCProxy so the request is built with the Melvoza client info.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		NotificationService service = createRPCProxy(NotificationService.class, listener);
		// The game token is created over exactly the values sent. The encoded DTO and the literal
		// 2 must match in both calls.
		service.sendMessage(toMelvozaId, JSON.encode(dto), 2, getGameId(),
							createGameToken(toMelvozaId, JSON.encode(dto), 2));
	}

	/**
	 * メッセージ受信API.
	 * @param listener リスナ
	 */
	public void receiveMessage(MelvozaOAuthRequestListener<ReceiveMessageResult> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		NotificationService service = createRPCProxy(NotificationService.class, listener);
		service.receiveMessage(getGameId());
	}

	/**
	 * メッセージ削除API.
	 * @param messageId メッセージID
	 * @param checkKey チェックキー
	 * @param listener リスナ
	 */
	public void deleteMessage(long messageId, int checkKey, MelvozaOAuthRequestListener<Void> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		NotificationService service = createRPCProxy(NotificationService.class, listener);
		service.deleteMessage(messageId, checkKey);
	}

	/**
	 * ゲーム毎の認可お知らせの取得APIを呼び出す.
	 */
	public void getNotificationSetting(MelvozaOAuthRequestListener<NotificationSettingDto> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		NotificationService service = createRPCProxy(NotificationService.class, listener);
		service.getNotificationSetting(getGameId(), createGameToken());
	}

	/**
	 * ゲーム毎の認可お知らせの設定APIを呼び出す.
	 * @param notificationApproval　アメーバ通知許可設定
	 * @param fromTime 許可時間(開始)
	 * @param toTime 許可時間(終了)
	 * @param approvalMessageType 許可メッセージ
	 * @param listener リスナ
	 */
	public void setNotificationSetting(boolean notificationApproval, int fromTime, int toTime,
			long approvalMessageType, MelvozaOAuthRequestListener<Void> listener) {
		NotificationSettingDto dto = new NotificationSettingDto();
		dto.setNotificationApproval(notificationApproval);
		// Equal times, for example 0 and 0, are not copied onto the DTO, so no time window is
		// sent.
		if (fromTime != toTime) {
			dto.setFromTime(fromTime);
			dto.setToTime(toTime);
		}
		dto.setApprovalMessageType(approvalMessageType);

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		NotificationService service = createRPCProxy(NotificationService.class, listener);
		// The token is created from the same DTO that is sent, so the DTO must not change between
		// the two uses.
		service.setNotificationSetting(dto, getGameId(), createGameToken(dto));
	}

	/**
	 * 通知設定情報のキャッシュの更新を行うため, 通知設定情報をサーバより取得するリクエストを送信する。
	 * 呼び出しに成功した際は, ログインユーザのAmebaID, 通知設定情報, 取得時刻をPreferenceに保持する
	 * @param listener MelvozaOAuthRequestListener
	 */
	public void updateCacheNotificationSetting(final Context ctx,
												MelvozaOAuthRequestListener<NotificationSettingDto> listener) {
		// Preferenceの取得
		final NotificationPreferenceManager preferenceManager = new NotificationPreferenceManager(ctx);
		// Copied into a final local so the anonymous listener below can use it.
		final MelvozaOAuthRequestListener<NotificationSettingDto> currentListener = listener;
		// APIを呼び出す.
		MelvozaSPNotificationClient client = new MelvozaSPNotificationClient(this.oauthManager);
		client.getNotificationSetting(new MelvozaOAuthRequestListener<NotificationSettingDto>() {
			@Override
			public void onSuccess(NotificationSettingDto result) {
				// A null result skips every cache write but is still passed on to the caller.
				if (result != null) {
					String preLoginMelvozaId = preferenceManager.getLastMelvozaId();
					String currentLoginMelvozaId = oauthManager.getLoginUserMelvozaId();
					// Together with the next branch, the stored id is overwritten when it is empty
					// or differs, and left alone when it matches.
					if (preLoginMelvozaId == null || preLoginMelvozaId.length() == 0) {
						preferenceManager.saveLastMelvozaId(currentLoginMelvozaId);
					} else if (!preLoginMelvozaId.equals(currentLoginMelvozaId)) {
						preferenceManager.saveLastMelvozaId(currentLoginMelvozaId);
					}
					// 通知認可設定情報を保存する
					preferenceManager.saveNotificationSetting(result);
					// 現在の時刻を最終取得時刻とする
					preferenceManager.saveDataGetLastTime(System.currentTimeMillis());
				}
				// Success
				currentListener.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable e) {
				// Failure
				currentListener.onFailure(e);
			}
		});
	}
}

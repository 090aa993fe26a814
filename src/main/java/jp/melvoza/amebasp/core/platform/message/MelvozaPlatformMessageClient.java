/*
 * Calls the platform's message API for the current user through a shared OAuth manager: sending a
 * message, reading one page of received messages, reading one received message and checking for
 * unread ones. Each method sets the OAuth client info on the manager, builds a URL from BASE_URL
 * and a parameter map, and sends a POST (for sending) or a GET (for reading). A converter decodes
 * the JSON reply and takes the payload from a wrapper key, message or messageResult, before the
 * listener receives the typed result.
 */
package jp.melvoza.amebasp.core.platform.message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

public class MelvozaPlatformMessageClient extends AbstractMelvozaPlatformClient {

	/**
	 * Sending uses BASE_URL directly, while the three read calls add user/ to the path, for
	 * example user/getReceivedList/json.
	 */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/message/";

	public MelvozaPlatformMessageClient(MelvozaOAuthManager melvozaOAuthManager) {
		super(melvozaOAuthManager);
	}

	/**************************************************************
	 * 
	 * 送信メッセージ.
	 *
	 **************************************************************/
	/**
	 * アメーバメッセージ送信
	 * 
	 * @param toMelvozaId 送信先アメーバID
	 * @param title タイトル
	 * @param body 本文
	 * @param listener 結果コールバックリスナー。（送信結果SendMessageResultが返却される）
	 */
	public void sendMessage(final String toMelvozaId, final String title, final String body,
			final MelvozaOAuthRequestListener<SendMessageResult> listener) {

		// Set before the request on each call, so the manager sends with these client constants.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "sendMessage/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("toMelvozaId", toMelvozaId);
		paramMap.put("title", title);
		paramMap.put("body", body);

		// Sending is the only call here that uses POST; the three parameters travel as form
		// fields.
		oauthManager.sendPostRequest(url,
				paramMap, listener, new MelvozaOAuthResponseConverter<SendMessageResult>() {
					@Override
					public SendMessageResult convert(String responceValue) {
						Map contentMap = (Map) JSON.decode(responceValue);
						// The result sits under the message key of the reply, not at the top
						// level.
						return ClassUtil.adjustObjectType(contentMap.get("message"), SendMessageResult.class);
					}
				});
	}

	/**************************************************************
	 * 
	 * 受信メッセージ.
	 *
	 **************************************************************/
	/**
	 * 指定のページを取得
	 * 
	 * @param pageNo ページNo
	 * @param listener
	 *            結果コールバックリスナー。（受信したアメーバメッセージリストGetReceivedListResultが返却される）
	 */
	public void getReceivedList(final String pageNo, final MelvozaOAuthRequestListener<GetReceivedListResult> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getReceivedList/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("pageNo", pageNo);

		// The page number is sent as a GET query parameter, passed as the caller's string.
		oauthManager.sendGetRequest(url, paramMap, listener, new MelvozaOAuthResponseConverter<GetReceivedListResult>() {
			@Override
			public GetReceivedListResult convert(String responceValue) {
				Map contentMap = (Map) JSON.decode(responceValue);

				GetReceivedListResult result = new GetReceivedListResult();

				// Paging fields and the list sit inside messageResult; if the reply has no such
				// key, messageResultMap is null and the next line throws NullPointerException
				// inside the converter.
				Map messageResultMap = (Map) contentMap.get("messageResult");

				result.setPageNo(ClassUtil.adjustObjectType(messageResultMap.get("pageNo"), String.class));
				result.setExistsPrevPage(ClassUtil.adjustObjectType(messageResultMap.get("existsPrevPage"), String.class));
				result.setExistsNextPage(ClassUtil.adjustObjectType(messageResultMap.get("existsNextPage"), String.class));

				// Each map in the list is turned into a ReceivedMessageDto, and the cast gives the
				// list its element type.
				List<ReceivedMessageDto> list = (List<ReceivedMessageDto>) ClassUtil.convertMapListToFlatList((List) messageResultMap.get("list"),
						ReceivedMessageDto.class);

				result.setList(list);

				return result;
			}
		});
	}

	/**
	 * メッセージコードに対応する受信メッケージ詳細を取得
	 * 
	 * @param messageCode メッセージコード
	 * @param listener
	 *            結果コールバックリスナー。（受信メッセージ詳細GetReceivedDetailResultが返却される）
	 */
	public void getReceivedDetail(final String messageCode, final MelvozaOAuthRequestListener<GetReceivedDetailResult> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/getReceivedDetail/json";

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("messageCode", messageCode);

		oauthManager.sendGetRequest(url, paramMap, listener, new MelvozaOAuthResponseConverter<GetReceivedDetailResult>() {
			@Override
			public GetReceivedDetailResult convert(String responceValue) {
				Map contentMap = (Map) JSON.decode(responceValue);
				// The detail is the messageResult object mapped as a whole, unlike the list call,
				// which reads its fields one by one.
				return ClassUtil.adjustObjectType(contentMap.get("messageResult"), GetReceivedDetailResult.class);
			}
		});
	}

	/**
	 * ユーザーの未読メッセージ有無を取得
	 * 
	 * @param listener 結果コールバックリスナー。（未読有無HasNewMessageResultが返却される）
	 */
	public void hasNewMessage(final MelvozaOAuthRequestListener<HasNewMessageResult> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "user/hasNewMessage/json";

		// An empty map is passed because this endpoint takes no parameters; the manager still gets
		// a map and not null.
		Map<String, String> paramMap = new HashMap<String, String>();

		oauthManager.sendGetRequest(url,
				paramMap, listener, new MelvozaOAuthResponseConverter<HasNewMessageResult>() {
					@Override
					public HasNewMessageResult convert(String responceValue) {
						Map contentMap = (Map) JSON.decode(responceValue);
						// The unread flag is read from the message key, the same wrapper used by
						// sendMessage.
						return ClassUtil.adjustObjectType(contentMap.get("message"), HasNewMessageResult.class);
					}
				});
	}
}

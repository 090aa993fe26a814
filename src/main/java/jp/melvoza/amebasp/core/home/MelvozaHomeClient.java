/*
 * Calls three endpoints under the smartphone API's home path and turns each JSON reply into a
 * result object for the caller's listener. Every method follows the same order: set the OAuth
 * client ID, secret and scope on the inherited manager, build the URL from BASE_URL plus an
 * endpoint file name, send a GET with no parameters, and supply a converter that decodes the body
 * with JSONIC. The check-list and comment-history converters fill their result field by field,
 * while the notify converter maps the whole root object at once.
 */
package jp.melvoza.amebasp.core.home;

import java.util.ArrayList;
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

/**
 * スマートフォン用Ameba親玉機能操作の為のクライアント
 */
public class MelvozaHomeClient extends AbstractMelvozaPlatformClient {

	/** APIを呼び出す共通のベースURL */
	private static final String BASE_URL = MelvozaPlatformConst.SPAPI_SERVER_URL + "api/home/";

	/**
	 * コンストラクタ
	 * 
	 * @param oauthManager OAuthManagerクラスのインスタンス
	 */
	public MelvozaHomeClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * 未アクセスのAmebaSPのサービスを返却するAPI
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getCheckList(final MelvozaOAuthRequestListener<GetCheckListResult> listener) {

		// Client info is set before the URL and request are built; each of the three methods
		// repeats this step rather than relying on an earlier call.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getCheckList.json";
		// An empty map, not null, is passed; the request carries no parameters of its own.
		HashMap<String, String> params = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetCheckListResult>() {
			@Override
			public GetCheckListResult convert(String responseBody) {
				// The body is decoded without a null check, so this converter expects a JSON
				// object at the root; a root array would fail the cast to Map.
				@SuppressWarnings("unchecked")
				Map<String, Object> rootEntity = (Map<String, Object>) JSON.decode(responseBody);
				GetCheckListResult resultEntity = new GetCheckListResult();
				// The melvozaId in the response is converted to a String, whatever JSON type it
				// arrives as.
				resultEntity.setMelvozaId(ClassUtil.adjustObjectType(rootEntity.get("melvozaId"), String.class));
				List<CheckListDto> todoList = new ArrayList<CheckListDto>();
				// Each object in the checklist array becomes a CheckListDto in response order; the
				// list is not null-checked, so the response must include the checklist key, and an
				// empty array yields an empty list.
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> todoListObj = (List<Map<String, Object>>) rootEntity.get("checklist");
				for (Map<String, Object> o : todoListObj) {
					todoList.add(ClassUtil.adjustObjectType(o, CheckListDto.class));
				}
				resultEntity.setCheckList(todoList);
				return resultEntity;
			}
		});
	}

	/**
	 * 当日コメントされた投稿を返却するAPI
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getCommentHistory(final MelvozaOAuthRequestListener<GetCommentHistoryResult> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getCommentHistory.json";
		HashMap<String, String> params = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, params, listener,
				new MelvozaOAuthResponseConverter<GetCommentHistoryResult>() {
					@Override
					public GetCommentHistoryResult convert(String responseBody) {
						@SuppressWarnings("unchecked")
						Map<String, Object> rootEntity = (Map<String, Object>) JSON.decode(responseBody);
						GetCommentHistoryResult resultEntity = new GetCommentHistoryResult();
						resultEntity.setMelvozaId(ClassUtil.adjustObjectType(rootEntity.get("melvozaId"), String.class));
						List<CommentHistoryDto> commentHistoryList = new ArrayList<CommentHistoryDto>();
						// As in getCheckList, the commentHistory key must be present, and each
						// element becomes a CommentHistoryDto in response order.
						@SuppressWarnings("unchecked")
						List<Map<String, Object>> commentHistoryListObj = (List<Map<String, Object>>) rootEntity.get("commentHistory");
						for (Map<String, Object> o : commentHistoryListObj) {
							commentHistoryList.add(ClassUtil.adjustObjectType(o, CommentHistoryDto.class));
						}
						resultEntity.setCommentHistory(commentHistoryList);
						return resultEntity;
					}
				});
	}

	/**
	 * MelvozaSPサービス管理画面の通知情報を返却するAPI
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getNotify(final MelvozaOAuthRequestListener<GetNotifyResult> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "getNotify.json";
		HashMap<String, String> params = new HashMap<String, String>();

		oauthManager.sendGetRequest(url, params, listener,
				new MelvozaOAuthResponseConverter<GetNotifyResult>() {
					@Override
					public GetNotifyResult convert(String responseBody) {
						@SuppressWarnings("unchecked")
						Map<String, Object> rootEntity = (Map<String, Object>) JSON.decode(responseBody);
						// Unlike the two methods above, the whole root object is converted in one
						// step, so GetNotifyResult receives every top-level field of the reply at
						// once, with no per-field handling here.
						return ClassUtil.adjustObjectType(rootEntity, GetNotifyResult.class);
					}
				});
	}
}

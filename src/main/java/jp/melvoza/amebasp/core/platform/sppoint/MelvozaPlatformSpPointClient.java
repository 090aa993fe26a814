/*
 * Wraps three activity-point server calls behind the shared OAuth manager. Each public method
 * first sets the client id, secret and scope on the manager. It then builds a map of string
 * parameters and passes it to the manager along with an endpoint URL, the caller's listener and an
 * inline converter. The lookup is sent as a GET, while the add and draw calls go as POSTs through
 * the manager's offline-retry path and also send the manager's terminal id. Every converter
 * decodes the reply as JSON and maps the value under "data" onto the result type.
 */
package jp.melvoza.amebasp.core.platform.sppoint;

import java.util.HashMap;
import java.util.Map;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthResponseConverter;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.platform.AbstractMelvozaPlatformClient;
import jp.melvoza.amebasp.common.platform.MelvozaPlatformConst;
import jp.melvoza.amebasp.common.util.ClassUtil;

import net.arnx.jsonic.JSON;

public class MelvozaPlatformSpPointClient extends AbstractMelvozaPlatformClient {
	/**
	 * Every endpoint is this base plus a path ending in "/json", so the lookup URL becomes
	 * PLATFORM_SERVER_URL + "api/spPoint/user/getTotalActivityPoint/json".
	 */
	private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/spPoint/";

	public MelvozaPlatformSpPointClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * Client info is set on the manager before each request, because the manager is shared and
	 * other clients set the same fields before their own calls.
	 */
	public void getTotalActivityPoint(String appId, String activityType,
			MelvozaOAuthRequestListener<GetTotalActivityPointResult> callback) {
		// APIに必要なOAuthClientIdを設定する。
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Request URL
		String endPointURL = BASE_URL + "user/getTotalActivityPoint/json";

		// Parmas
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		// Only appId and activityType are sent here; unlike the add and draw calls, no terminal id
		// goes with the lookup.
		params.put("activityType", activityType);

		// 非同期にWebAPIのコールを行う場合
		oauthManager.sendGetRequest(endPointURL, params, callback,
				new MelvozaOAuthResponseConverter<GetTotalActivityPointResult>() {
					@Override
					public GetTotalActivityPointResult convert(String respData) {
						// JSONでdataをキーにして返却された値を取得する
						Map<String, Object> ret = JSON.decode(respData);
						// Only the "data" member survives; any other top-level keys in the reply
						// are dropped before ClassUtil maps the value onto the result class.
						return ClassUtil.adjustObjectType(ret.get("data"), GetTotalActivityPointResult.class);
					}
				});
	}

	/**
	 * point is taken and sent as a string without parsing, so its format is checked, if at all, by
	 * the server.
	 */
	public void addUserActivityPoint(String appId, String activityType, String point, String description,
			MelvozaOAuthRequestListener<AddUserActivityPointResult> callback) {
		// APIに必要なOAuthClientIdを設定する。
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Request URL
		String endPointURL = BASE_URL + "addUserActivityPoint/json";

		// device
		String devices = oauthManager.getTerminalId();

		// Parmas
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		params.put("activityType", activityType);
		params.put("point", point);
		params.put("description", description);
		// The manager's terminal id is sent under the key "devices".
		params.put("devices", devices);

		// 非同期にWebAPIのコールを行う場合
		oauthManager.sendPostRequestWithOfflineRetry(endPointURL, params, callback,
				new MelvozaOAuthResponseConverter<AddUserActivityPointResult>() {
					@Override
					public AddUserActivityPointResult convert(String respData) {
						// JSONでdataをキーにして返却された値を取得する
						Map<String, Object> ret = JSON.decode(respData);
						return ClassUtil.adjustObjectType(ret.get("data"), AddUserActivityPointResult.class);
					}
				});
	}

	public void drawUserActivityPoint(String appId, String activityType, String point, String description,
			MelvozaOAuthRequestListener<DrawUserActivityPointResult> callback) {
		// APIに必要なOAuthClientIdを設定する。
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
				MelvozaOAuthConst.MELVOZA_SCOPE);

		// Request URL
		String endPointURL = BASE_URL + "drawUserActivityPoint/json";

		// device
		String devices = oauthManager.getTerminalId();

		// Parmas
		Map<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		params.put("activityType", activityType);
		params.put("point", point);
		params.put("description", description);
		params.put("devices", devices);

		// 非同期にWebAPIのコールを行う場合
		oauthManager.sendPostRequestWithOfflineRetry(endPointURL, params, callback,
				new MelvozaOAuthResponseConverter<DrawUserActivityPointResult>() {
					@Override
					public DrawUserActivityPointResult convert(String respData) {
						// JSONでdataをキーにして返却された値を取得する
						Map<String, Object> ret = JSON.decode(respData);
						// The reply is converted the same way as in the other two calls, so all
						// three results come from the "data" member.
						return ClassUtil.adjustObjectType(ret.get("data"), DrawUserActivityPointResult.class);
					}
				});
	}
}

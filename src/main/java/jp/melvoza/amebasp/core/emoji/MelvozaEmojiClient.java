/*
 * Fetches the logged-in user's favorite emoji from the emoji server's JSONP endpoint and delivers
 * them to a listener as a list of EmojiDto. favoriteList sets the OAuth client info on the
 * inherited manager, builds the query, then hands sendGetRequest a converter that unwraps the
 * JSONP callback and maps each data entry.
 */
package jp.melvoza.amebasp.core.emoji;

import java.util.ArrayList;
import java.util.Collections;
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
import jp.melvoza.amebasp.common.util.StringUtil;

import net.arnx.jsonic.JSON;

/**
 * Ameba絵文字帳のクライアント
 */
public class MelvozaEmojiClient extends AbstractMelvozaPlatformClient {

	/** base url */
	private final String BASE_URL = MelvozaPlatformConst.EMOJI_SERVER_URL + "api/";

	/**
	 * constructor
	 * 
	 * @param oauthManager OAuthManager
	 */
	public MelvozaEmojiClient(MelvozaOAuthManager oauthManager) {
		super(oauthManager);
	}

	/**
	 * 絵文字のリストを取得するAPIです。
	 * 
	 * @param page ページング指定
	 * @param size 取得件数
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	@SuppressWarnings("unchecked")
	public void favoriteList(String page, String size,
			final MelvozaOAuthRequestListener<List<EmojiDto>> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		String url = BASE_URL + "favorite2/list/jsonp";

		Map<String, String> params = new HashMap<String, String>();
		// The user's Melvoza ID comes from the manager, not the caller; page and size pass through
		// unchanged.
		params.put("melvozaId", oauthManager.getLoginUserMelvozaId());
		params.put("page", page);
		params.put("size", size);

		oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<List<EmojiDto>>() {
			@Override
			public List<EmojiDto> convert(String responseBody) {
				List<EmojiDto> emojiList;
				if (responseBody != null) {
					// JSON形式ではないのでJSONパーサに渡す前に余計な文字列を削除
					responseBody = StringUtil.replace(responseBody, "callback(", "");
					// With the callback( prefix gone, dropping the last character removes the
					// closing parenthesis, e.g. callback({"data":[]}) becomes {"data":[]}, which
					// JSON.decode can parse.
					responseBody = responseBody.substring(0, responseBody.length() - 1);

					Map<String, Object> rootEntity = JSON.decode(responseBody);
					emojiList = new ArrayList<EmojiDto>();
					// A missing data key leaves an empty ArrayList.
					List<Map<String, Object>> resultObjList = (List<Map<String, Object>>) rootEntity.get("data");
					if (resultObjList != null) {
						for (Map<String, Object> resultObj : resultObjList) {
							emojiList.add(ClassUtil.adjustObjectType(resultObj, EmojiDto.class));
						}
					}
				} else {
					// A null body yields Collections.emptyList(), which is immutable, unlike the
					// ArrayList built above.
					emojiList = Collections.emptyList();
				}
				return emojiList;
			}
		});

	}

}

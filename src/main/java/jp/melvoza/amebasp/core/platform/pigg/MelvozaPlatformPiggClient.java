/*
 * Wraps two GET endpoints of the pigg user API and delivers their results to caller-supplied
 * listeners. getUser turns the reply's "piggUser" object into a GetUserResult. getImageFace
 * returns the plain "imageFaceUrl" string. Each method first sets the same client id, secret and
 * scope on the inherited OAuth manager. It then fills a parameter map and passes the manager an
 * anonymous converter for the reply text.
 */
package jp.melvoza.amebasp.core.platform.pigg;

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

/**
 * Melvoza Platform Pigg API 呼び出しクライアントクラス。<br>
 * Melvoza Oauth Managerを用いて通信を行う。
 * 
 *
 */
public class MelvozaPlatformPiggClient extends AbstractMelvozaPlatformClient {

    /** グローバルサービスコード */
    private static final String GLOBALSERVICECD = "sp_platform";

    /** API BASE URL */
    private final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/pigg/user/";

    /**
     * コンストラクタ。
     * 
     * @param oauthManager
     *            MelvozaOAuthManager
     */
    public MelvozaPlatformPiggClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * ユーザー情報を取得。<br>
     * 
     * @param melvozaId
     *            アメーバID
     * @param listener
     *            MelvozaOAuthRequestListener
     */
    public void getUser(String melvozaId, final MelvozaOAuthRequestListener<GetUserResult> listener) {

        // Credentials and scope are set on the shared manager before every request, so this call
        // sends with these constants.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "getUser/json";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        // The id is put in the map unchecked; HashMap accepts a null value, so nothing here
        // rejects a missing id.
        paramsMap.put("melvozaId", melvozaId);

        super.oauthManager.sendGetRequest(path, paramsMap, listener, new MelvozaOAuthResponseConverter<GetUserResult>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public GetUserResult convert(String responseString) {

                // Decoding must yield a JSON object or the cast throws ClassCastException; only
                // the "piggUser" member feeds the result and the rest of the reply is dropped.
                Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                GetUserResult result =
                    ClassUtil.adjustObjectType(responseMap.get("piggUser"), GetUserResult.class);
                return result;
            }
        });
    }

    /**
     * 顔画像のURLを取得<br>
     * 
     * @param melvozaId
     *            アメーバID
     * @param scale
     *            スケール
     * @param direction
     *            方向
     * @param action
     *            アクション
     * @param listener
     *            MelvozaOAuthRequestListener
     */
    public void getImageFace(String melvozaId, String scale, String direction, String action,
        final MelvozaOAuthRequestListener<String> listener) {

        // As in getUser, the manager gets the fixed client id, secret and scope before the send.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        // For example the full path is PLATFORM_SERVER_URL followed by
        // "api/pigg/user/getImageFace/json".
        final String path = BASE_URL + "getImageFace/json";
        final Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("melvozaId", melvozaId);
        // The service code is fixed, and callers supply only melvozaId, scale, direction and action,
        // which are sent exactly as given.
        paramsMap.put("globalservicecd", GLOBALSERVICECD);
        paramsMap.put("scale", scale);
        paramsMap.put("direction", direction);
        paramsMap.put("action", action);

        super.oauthManager.sendGetRequest(path, paramsMap, listener, new MelvozaOAuthResponseConverter<String>() {

            /**
             * {@inheritDoc}
             */
            @Override
            public String convert(String responseString) {

                // The listener is typed String, so the converter returns just the "imageFaceUrl"
                // value rather than a result object.
                Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                String result = ClassUtil.adjustObjectType(responseMap.get("imageFaceUrl"), String.class);
                return result;
            }
        });
    }
}

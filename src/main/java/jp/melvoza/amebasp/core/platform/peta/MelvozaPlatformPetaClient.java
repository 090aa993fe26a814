/*
 * Fetches today's peta count from the platform's peta user API through the inherited OAuth manager
 * and passes the result to the caller's listener. The one method sets client id, secret and scope
 * on the manager and sends a GET to a path built from the platform server URL. It also hands the
 * manager an anonymous converter, which turns the JSON reply into a GetTodayPetaCountResult taken
 * from the reply's "peta" member.
 */
package jp.melvoza.amebasp.core.platform.peta;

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
 * Melvoza Platform Peta API 呼び出しクライアントクラス。<br>
 * Melvoza Oauth Managerを用いて通信を行う。
 * 
 *
 */
public class MelvozaPlatformPetaClient extends AbstractMelvozaPlatformClient {

    /** API BASE URL */
    private final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/peta/user/";

    /**
     * コンストラクタ。
     * 
     * @param oauthManager
     *            MelvozaOAuthManager
     */
    public MelvozaPlatformPetaClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * 今日のペッタ数を取得。<br>
     * 
     * @param listener
     *            MelvozaOAuthRequestListener
     */
    public void getTodayPetaCount(final MelvozaOAuthRequestListener<GetTodayPetaCountResult> listener) {

        // The fixed client id, secret and scope are set on the manager right before the send, so
        // this request goes out with these constants.
        super.oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
            MelvozaOAuthConst.MELVOZA_SCOPE);

        final String path = BASE_URL + "getTodayPetaCount/json";
        // The endpoint takes no parameters, but an empty map is still passed to the manager.
        final Map<String, String> paramsMap = new HashMap<String, String>();

        super.oauthManager.sendGetRequest(path, paramsMap, listener,
            new MelvozaOAuthResponseConverter<GetTodayPetaCountResult>() {

                /**
                 * {@inheritDoc}
                 */
                @Override
                public GetTodayPetaCountResult convert(String responseString) {

                    // The reply must decode to a JSON object or this cast throws
                    // ClassCastException; only its "peta" member is used.
                    Map<?, ?> responseMap = (Map<?, ?>) JSON.decode(responseString);
                    GetTodayPetaCountResult result =
                        ClassUtil.adjustObjectType(responseMap.get("peta"), GetTodayPetaCountResult.class);
                    return result;
                }
            });
    }
}

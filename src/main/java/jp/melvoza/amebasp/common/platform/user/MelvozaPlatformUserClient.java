/*
 * Client for user profile lookups and member-owner lookups on the platform server. Each method
 * builds an endpoint URL and query parameters, sends a GET through the OAuth manager, and passes a
 * converter. The converter decodes the JSON body into DTOs, and the result is delivered to the
 * caller's listener. getProfiles and getOwner first set the OAuth client id, secret and scope on
 * the shared manager, which changes its state for later requests made through it.
 * getLoginUserProfile does not set them and uses whatever client info the manager already holds.
 */
package jp.melvoza.amebasp.common.platform.user;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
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

public class MelvozaPlatformUserClient extends AbstractMelvozaPlatformClient {

    /**
     * Built per instance from the platform server URL; the methods append an operation name and
     * "/json".
     */
    private final String PROFILE_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/profile/user/";
    private final String AMEMBER_BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/amember/user/";

    public MelvozaPlatformUserClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    public void getLoginUserProfile(MelvozaOAuthRequestListener<ProfileDto> listener) {

        // URLを作成
        String url = PROFILE_BASE_URL + "getLoginUserProfile/json";

        // プロフィール情報取得
        HashMap<String, String> params = new HashMap<String, String>();
        // No parameters are sent; the body is expected to hold a "profile" object, which is
        // converted to ProfileDto.
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<ProfileDto>() {
            @Override
            public ProfileDto convert(String body) {
                // A body whose top level is not a JSON object fails this cast.
                Map<String, Object> resultMap = (Map<String, Object>) JSON.decode(body);
                return ClassUtil.adjustObjectType(resultMap.get("profile"), ProfileDto.class);
            }
        });
    }

    public void getProfiles(Collection<String> melvozaIds, MelvozaOAuthRequestListener<List<ProfileDto>> listener) {

        // OAuthのクライアント情報を設定
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // URLを作成
        String url = PROFILE_BASE_URL + "getProfiles/json";

        // プロフィール情報取得
        LinkedHashSet<String> melvozaIdSet = new LinkedHashSet<String>(melvozaIds);
        // The LinkedHashSet drops duplicates but keeps first-seen order, and the ids are joined
        // unquoted. For example, ids a, b, a become "[a,b]", and an empty collection gives "[]".
        String melvozaIdListStr = "[" + StringUtil.combineStringCollection(melvozaIdSet, ",") + "]";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaIds", melvozaIdListStr);
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<List<ProfileDto>>() {
            @Override
            public List<ProfileDto> convert(String body) {
                Map<String, Object> resultMap = (Map<String, Object>) JSON.decode(body);
                // Each map in the "profiles" list becomes one ProfileDto, in list order.
                List<Map<String, Object>> profileMapList = (List<Map<String, Object>>) resultMap.get("profiles");
                return ClassUtil.convertMapListToFlatList(profileMapList, ProfileDto.class);
            }
        });

    }

    public void getOwner(String melvozaId, String offset, String limit, MelvozaOAuthRequestListener<GetOwnerResult> listener) {

        // OAuthのクライアント情報を設定
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        // URLを作成
        String url = AMEMBER_BASE_URL + "getOwner/json";

        // offset and limit are forwarded as the caller's strings, with no parsing or range check
        // here.
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("offset", offset);
        params.put("limit", limit);

        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetOwnerResult>() {
            @Override
            public GetOwnerResult convert(String body) {
                Map<String, Object> resultMap = (Map<String, Object>) JSON.decode(body);
                GetOwnerResult ownerResult = new GetOwnerResult();
                // The paging fields come back as numbers and are converted to Integer. The
                // "ownerList" maps become OwnerDto items.
                ownerResult.setMemberMelvozaId(ClassUtil.adjustObjectType(resultMap.get("memberMelvozaId"), String.class));
                ownerResult.setOffset(ClassUtil.adjustObjectType(resultMap.get("offset"), Integer.class));
                ownerResult.setLimit(ClassUtil.adjustObjectType(resultMap.get("limit"), Integer.class));
                ownerResult.setTotalCount(ClassUtil.adjustObjectType(resultMap.get("totalCount"), Integer.class));
                List<Map<String, Object>> ownerList = (List<Map<String, Object>>) resultMap.get("ownerList");
                ownerResult.setOwnerList(ClassUtil.convertMapListToFlatList(ownerList, OwnerDto.class));
                return ownerResult;
            }
        });

    }

}

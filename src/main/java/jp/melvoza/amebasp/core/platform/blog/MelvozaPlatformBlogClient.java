/*
 * Sends blog operations to the platform's blog API through the shared OAuth manager inherited from
 * the base client. Each public method first stores the fixed client id, secret and scope on that
 * manager. It then builds an endpoint URL from BASE_URL and fills a string parameter map. Finally
 * it hands the map, the caller's listener and a response converter to a POST send (for writes) or
 * a GET send (for reads). The methods return nothing: results reach callers only through the
 * listener. Each converter decodes the JSON body with JSONIC and maps either the whole object or
 * one named member onto a result type via ClassUtil.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.text.SimpleDateFormat;
import java.util.Date;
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
 * アメーバプラットフォーム上のブログ関連のサービス機能
 */
public class MelvozaPlatformBlogClient extends AbstractMelvozaPlatformClient {

    /**
     * The server URL and "api/blog/" are joined with no separator, and each method then appends
     * its action name plus "/json", e.g. "api/blog/user/getEntry/json".
     */
    private final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/blog/";

    public MelvozaPlatformBlogClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    /**
     * Every argument except publishDate is put into the request map as given, even when null. A
     * null publishDate leaves its key out entirely.
     */
    public void postEntry(String entryText, String publishFlg, String themeId, String title, String denyComment,
            Date publishDate, MelvozaOAuthRequestListener<PostEntryResult> listener) {
        // Client credentials are written onto the shared manager before each request, so the send
        // that follows uses this client's id, secret and scope.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        final String url = BASE_URL + "postEntry" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryText", entryText);
        params.put("publishFlg", publishFlg);
        params.put("themeId", themeId);
        params.put("title", title);
        params.put("denyComment", denyComment);
        if (publishDate != null) {
            // A new formatter is built per call, so no SimpleDateFormat instance is shared between
            // calls. It uses the JVM default time zone and a 24-hour clock, so 2:05:09 PM is
            // written as 14:05:09.
            params.put("publishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(publishDate));
        }
        // The converter turns the raw response text into the listener's result type. Here the
        // whole decoded JSON object is mapped onto PostEntryResult.
        oauthManager.sendPostRequest(url, params, listener, new MelvozaOAuthResponseConverter<PostEntryResult>() {
            @Override
            public PostEntryResult convert(String jsonStr) {
                return ClassUtil.adjustObjectType((Map<String, Object>) JSON.decode(jsonStr), PostEntryResult.class);
            }
        });
    }

    /**
     * Same request shape as postEntry plus entryId, which identifies the entry to change. The body
     * is sent by POST to the editEntry endpoint.
     */
    public void editEntry(String entryText, String publishFlg, String themeId, String title, String entryId,
            String denyComment, Date publishDate, MelvozaOAuthRequestListener<EditEntryResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "editEntry" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryText", entryText);
        params.put("publishFlg", publishFlg);
        params.put("themeId", themeId);
        params.put("title", title);
        params.put("entryId", entryId);
        if (publishDate != null) {
            params.put("publishDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(publishDate));
        }

        // A HashMap keeps no insertion order, so adding denyComment after the date block does not
        // change the map's contents.
        params.put("denyComment", denyComment);
        oauthManager.sendPostRequest(url, params, listener, new MelvozaOAuthResponseConverter<EditEntryResult>() {
            @Override
            public EditEntryResult convert(String jsonstr) {
                return ClassUtil.adjustObjectType((Map<String, Object>) JSON.decode(jsonstr), EditEntryResult.class);
            }
        });
    }

    /**
     * The listener is typed Void and no converter is supplied, so this call yields no decoded
     * result object.
     */
    public void deleteEntry(String entryId, MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "deleteEntry" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryId", entryId);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    /**
     * The offset is passed through as a string. The prevOffset and nextOffset values returned in
     * the result are the strings a caller would pass back here to page backward or forward.
     */
    public void getEntryList(String offset, MelvozaOAuthRequestListener<GetEntryListResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getEntryList" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("offset", offset);
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetEntryListResult>() {
            @SuppressWarnings("unchecked")
            public GetEntryListResult convert(String jsonstr) {
                // The four result fields are read from the top-level keys blogTitle, prevOffset,
                // nextOffset and entryList. Each one is converted separately rather than mapping
                // the whole object at once.
                Map<String, Object> rawMap = (Map<String, Object>) JSON.decode(jsonstr);
                GetEntryListResult result = new GetEntryListResult();
                result.setBlogTitle(ClassUtil.adjustObjectType(rawMap.get("blogTitle"), String.class));
                result.setPrevOffset(ClassUtil.adjustObjectType(rawMap.get("prevOffset"), String.class));
                result.setNextOffset(ClassUtil.adjustObjectType(rawMap.get("nextOffset"), String.class));
                // entryList is cast to a list of maps, and each element is turned into an EntryDto
                // by ClassUtil.
                result.setEntryList(ClassUtil.convertMapListToFlatList((List<Map<String, Object>>) rawMap.get("entryList"), EntryDto.class));
                return result;
            }
        });
    }

    /**
     * Fetches one entry by id with GET.
     */
    public void getEntry(String entryId, MelvozaOAuthRequestListener<GetEntryResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getEntry" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryId", entryId);
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetEntryResult>() {

            @SuppressWarnings("unchecked")
            public GetEntryResult convert(String jsonstr) {
                Map<String, Object> rawMap = (Map<String, Object>) JSON.decode(jsonstr);
                // Unlike postEntry, the result is taken from the nested "entry" member, not from
                // the top-level object.
                return ClassUtil.adjustObjectType(rawMap.get("entry"), GetEntryResult.class);
            }
        });
    }

    /**
     * Creates a theme by POST. The decoded top-level object is mapped directly onto ThemeDto and
     * passed to the listener.
     */
    public void postTheme(String themeName, MelvozaOAuthRequestListener<ThemeDto> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "postTheme" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("themeName", themeName);
        oauthManager.sendPostRequest(url, params, listener, new MelvozaOAuthResponseConverter<ThemeDto>() {
            @Override
            public ThemeDto convert(String jsonStr) {
                return ClassUtil.adjustObjectType((Map<String, Object>) JSON.decode(jsonStr), ThemeDto.class);
            }
        });

    }

    public void getThemeId(MelvozaOAuthRequestListener<String> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getThemeId" + "/json";
        // The parameter map is empty but still passed, so the GET carries no query values.
        Map<String, String> params = new HashMap<String, String>();
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<String>() {
            @SuppressWarnings("unchecked")
            public String convert(String jsonstr) {
                Map<String, Object> rawMap = (Map<String, Object>) JSON.decode(jsonstr);
                // Only the "themeId" member of the response is kept, converted to a String.
                return ClassUtil.adjustObjectType(rawMap.get("themeId"), String.class);
            }
        });
    }

    public void getThemeList(MelvozaOAuthRequestListener<List<ThemeDto>> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getThemeList" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<List<ThemeDto>>() {
            @SuppressWarnings("unchecked")
            public List<ThemeDto> convert(String jsonstr) {
                Map<String, Object> rawMap = (Map<String, Object>) JSON.decode(jsonstr);
                // Reads the "themeList" member as a list of maps and turns each element into a
                // ThemeDto.
                return ClassUtil.convertMapListToFlatList((List<Map<String, Object>>) rawMap.get("themeList"), ThemeDto.class);
            }
        });
    }

    public void getBlogInfo(MelvozaOAuthRequestListener<GetBlogInfoResult> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);

        String url = BASE_URL + "user/getBlogInfo" + "/json";
        Map<String, String> params = new HashMap<String, String>();
        oauthManager.sendGetRequest(url, params, listener, new MelvozaOAuthResponseConverter<GetBlogInfoResult>() {
            public GetBlogInfoResult convert(String jsonstr) {
                // The entire decoded object is mapped onto GetBlogInfoResult, with no member
                // unwrapped first.
                return ClassUtil.adjustObjectType((Map<String, Object>) JSON.decode(jsonstr), GetBlogInfoResult.class);
            }
        });
    }
}

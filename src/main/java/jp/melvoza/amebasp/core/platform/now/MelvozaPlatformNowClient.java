/*
 * Wraps the platform's Now endpoints. Each method builds a URL under BASE_URL, copies its
 * arguments into a string map, and passes both to the inherited OAuth manager together with the
 * caller's listener. Every method is void, so results reach the caller only through that listener.
 * Writes, and reads tied to the signed-in user, first load the client id, secret and scope into
 * the manager and then send with authority. Public reads skip that step and use the
 * without-authority GET. Read methods pass an anonymous converter that decodes the JSON body with
 * JSONIC and fills a result object; write methods pass null instead.
 */
package jp.melvoza.amebasp.core.platform.now;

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
 * Holds no state of its own: every call reads the manager handed to the superclass and the
 * constant BASE_URL, so one instance can serve any number of requests in sequence.
 */
public class MelvozaPlatformNowClient extends AbstractMelvozaPlatformClient {
    /**
     * Each endpoint path is appended to this prefix, so postNow targets the server URL followed by
     * api/now/postNow/json, and the settings calls add a setting/ segment before their name.
     */
    private static final String BASE_URL = MelvozaPlatformConst.PLATFORM_SERVER_URL + "api/now/";

    /**
     * The manager is handed to the superclass, and every method here reaches it through the
     * inherited oauthManager field; no null check is made at this point.
     */
    public MelvozaPlatformNowClient(MelvozaOAuthManager oauthManager) {
        super(oauthManager);
    }

    // NOW投稿
    public void postNow(String entryText, String imageId, String entryDevice, final MelvozaOAuthRequestListener<Void> listener) {
        // The client id, secret and scope are loaded into the manager right before the send,
        // inside the method, so each authorized request sets them itself instead of relying on an
        // earlier call or the constructor.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "postNow/json";
        // A fresh HashMap per call keeps requests from sharing parameters; a null argument is
        // stored as a null value under its key rather than being left out, and entry order is
        // unspecified.
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryText", entryText);
        params.put("imageId", imageId);
        params.put("entryDevice", entryDevice);
        // The last argument is null because no converter is needed: the listener is typed Void, so
        // no result object is built from the response.
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // 返事投稿
    public void postReply(String entryText, String imageId, String melvozaId, String replyEntryId,
                          String entryDevice, final MelvozaOAuthRequestListener<Void> listener) {
        // Same ordering as postNow: client info first, then the POST, so the manager holds this
        // client's id, secret and scope for the send.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "postReply/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryText", entryText);
        params.put("imageId", imageId);
        // The reply carries both melvozaId and replyEntryId next to the text, image and device
        // fields; none of them is checked here.
        params.put("melvozaId", melvozaId);
        params.put("replyEntryId", replyEntryId);
        params.put("entryDevice", entryDevice);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // 投稿削除
    public void deleteNow(String entryId, final MelvozaOAuthRequestListener<Void> listener) {
        // Deleting is an authorized POST like posting, with entryId as its only parameter.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "deleteNow/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("entryId", entryId);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // フォロー
    public void follow(String melvozaId, final MelvozaOAuthRequestListener<Void> listener) {
        // Follow, unfollow and rejectFollow share one shape: client info, an endpoint name, a
        // single melvozaId parameter, and a POST with no converter.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "follow/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // フォロー解除
    public void unfollow(String melvozaId, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "unfollow/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // フォロー拒否
    public void rejectFollow(String melvozaId, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "rejectFollow/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // メール受信フラグ変更
    public void mailStatus(String mailStatus, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        // Settings endpoints sit under setting/, so this resolves to BASE_URL plus
        // setting/mailStatus/json.
        final String url = BASE_URL + "setting/mailStatus/json";
        Map<String, String> params = new HashMap<String, String>();
        // The flag is passed through exactly as the caller's string, with no parsing or range
        // check, so whatever text the caller gives is what is sent.
        params.put("mailStatus", mailStatus);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // 投稿返事拒否フラグ変更
    public void denyReply(String denyReply, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "setting/denyReply/json";
        Map<String, String> params = new HashMap<String, String>();
        // Same single-flag pattern as mailStatus; only the path segment and parameter key change.
        params.put("denyReply", denyReply);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // privateReplyフラグ変更
    public void privateReply(String privateReply, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "setting/privateReply/json";
        Map<String, String> params = new HashMap<String, String>();
        // Like the other flag setters, one string parameter whose key matches the path segment.
        params.put("privateReply", privateReply);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // newEntryDispフラグ変更
    public void newEntryDisp(String newEntryDisp, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "setting/newEntryDisp/json";
        Map<String, String> params = new HashMap<String, String>();
        // Key and path segment are both newEntryDisp, following the same convention as the other
        // setters.
        params.put("newEntryDisp", newEntryDisp);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // ブログアップフラグ変更
    public void blogUp(String blogUp, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "setting/blogUp/json";
        Map<String, String> params = new HashMap<String, String>();
        // Last of the single-flag setters; the key blogUp matches the one the bulk setting call
        // uses.
        params.put("blogUp", blogUp);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // 設定一括変更
    public void setting(String mailStatus, String denyReply, String privateReply, String newEntryDisp,
                        String blogUp, final MelvozaOAuthRequestListener<Void> listener) {
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        // Sends all five flags in one request to setting/json, using the same key names as the
        // single-flag methods, so a caller can switch between the two paths without renaming
        // parameters.
        final String url = BASE_URL + "setting/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mailStatus", mailStatus);
        params.put("denyReply", denyReply);
        params.put("privateReply", privateReply);
        params.put("newEntryDisp", newEntryDisp);
        params.put("blogUp", blogUp);
        oauthManager.sendPostRequest(url, params, listener, null);
    }

    // フォロワー取得
    public void getFollower(String melvozaId, String limit, String offset,
                            final MelvozaOAuthRequestListener<GetFollowerResult> listener) {
        // No client info is set here because this read goes through
        // sendGetRequestWithoutAuthority. limit and offset stay strings and are sent unparsed, so
        // passing "20" and "40" sends exactly those values.
        final String url = BASE_URL + "user/getFollower/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("limit", limit);
        params.put("offset", offset);

        // The converter is what turns the raw response text into the listener's result type for
        // this GET.
        MelvozaOAuthResponseConverter<GetFollowerResult> converter = new MelvozaOAuthResponseConverter<GetFollowerResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetFollowerResult convert(String responseStr) {
                // The cast assumes the JSON top level is an object; a top-level array or other
                // value would fail this cast with a ClassCastException.
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetFollowerResult result = new GetFollowerResult();
                // totalCount goes through adjustObjectType with Integer.class instead of a plain
                // cast, so the numeric type JSONIC produced is adapted to Integer; a missing key
                // gives null from Map.get, and that null is what gets passed in.
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // followersList is read as a list of maps, and each element is flattened to a
                // String by convertMapListToFlatList before being stored.
                result.setFollowersList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("followersList"), String.class));
                return result;
            }
        };
        // The converter is passed with the without-authority GET, so this public read needs no
        // client info on the manager.
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }

    // フォロー取得
    public void getFollowing(String melvozaId, String limit, String offset,
                             final MelvozaOAuthRequestListener<GetFollowingResult> listener) {
        // Same public, offset-paged shape as getFollower, sent to the getFollowing endpoint.
        final String url = BASE_URL + "user/getFollowing/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("limit", limit);
        params.put("offset", offset);

        MelvozaOAuthResponseConverter<GetFollowingResult> converter = new MelvozaOAuthResponseConverter<GetFollowingResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetFollowingResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetFollowingResult result = new GetFollowingResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // The list is taken from the followersList key of the response and stored through
                // setFollowersList, flattened to String elements.
                result.setFollowersList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("followersList"), String.class));
                return result;
            }
        };
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }

    // フォロワー取得（フラグ付き）
    public void getFollowerAndFlag(String melvozaId, String limit, String offset,
                                   final MelvozaOAuthRequestListener<GetFollowerAndFlagResult> listener) {
        // Unlike the plain follower list, this variant loads client info and later sends with
        // authority.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "user/getFollowerAndFlag/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("limit", limit);
        params.put("offset", offset);

        // Same decoding steps as the public follower list, but each element becomes a NowUserDto
        // instead of a String.
        MelvozaOAuthResponseConverter<GetFollowerAndFlagResult> converter = new MelvozaOAuthResponseConverter<GetFollowerAndFlagResult>() {
            @Override
           @SuppressWarnings("unchecked")
            public GetFollowerAndFlagResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetFollowerAndFlagResult result = new GetFollowerAndFlagResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // NowUserDto as the element type means each follower keeps its map's fields rather
                // than being reduced to one string.
                result.setFollowersList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("followersList"), NowUserDto.class));
                return result;
            }
        };
        // sendGetRequest, the authorized GET, pairs with the client-info call above.
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // フォロー取得（フラグ付き）
    public void getFollowingAndFlag(String melvozaId, String limit, String offset,
                                    final MelvozaOAuthRequestListener<GetFollowingAndFlagResult> listener) {
        // Authorized counterpart of getFollowing, set up the same way as getFollowerAndFlag.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "user/getFollowingAndFlag/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("limit", limit);
        params.put("offset", offset);

        MelvozaOAuthResponseConverter<GetFollowingAndFlagResult> converter = new MelvozaOAuthResponseConverter<GetFollowingAndFlagResult>() {
            @Override
           @SuppressWarnings("unchecked")
            public GetFollowingAndFlagResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetFollowingAndFlagResult result = new GetFollowingAndFlagResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Elements are NowUserDto here too, read from the followersList key.
                result.setFollowersList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("followersList"), NowUserDto.class));
                return result;
            }
        };
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // ユーザー取得
    public void getUser(String melvozaId, final MelvozaOAuthRequestListener<GetUserResult> listener) {
        // Sent with authority even though it only reads one user by melvozaId.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        // Only melvozaId is sent; there is no paging for a single-user lookup.
        final String url = BASE_URL + "user/getUser/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);

        // Unlike the list readers, this converter builds no wrapper object; it converts one nested
        // object directly.
        MelvozaOAuthResponseConverter<GetUserResult> converter = new MelvozaOAuthResponseConverter<GetUserResult>() {
            @Override
           @SuppressWarnings("unchecked")
            public GetUserResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                // The nowUser object inside the response is converted straight to GetUserResult;
                // if that key is absent, Map.get returns null and null is what adjustObjectType
                // receives.
                return ClassUtil.adjustObjectType(response.get("nowUser"), GetUserResult.class);
            }
        };
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // タイムライン取得
    public void getTimelineList(String limit, String lastEntryId,
                                final MelvozaOAuthRequestListener<GetTimelineListResult> listener) {
        // The timeline call carries no melvozaId parameter, only paging values, and is sent with
        // authority.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "user/getTimelineList/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", limit);
        // Paging here is by lastEntryId rather than offset; the value passes through unchanged,
        // and a null is stored in the map like any other.
        params.put("lastEntryId", lastEntryId);

        MelvozaOAuthResponseConverter<GetTimelineListResult> converter = new MelvozaOAuthResponseConverter<GetTimelineListResult>() {
            @Override
           @SuppressWarnings("unchecked")
            public GetTimelineListResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetTimelineListResult result = new GetTimelineListResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Entries are read from the entryList key and converted one by one to EntryDto.
                result.setEntryList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("entryList"), EntryDto.class));
                return result;
            }
        };
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // 投稿取得
    public void getEntryList(String melvozaId, String limit, String lastEntryId,
                             final MelvozaOAuthRequestListener<GetEntryListResult> listener) {
        // Public per-user entry list: melvozaId plus lastEntryId paging, sent without client info.
        final String url = BASE_URL + "user/getEntryList/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("limit", limit);
        params.put("lastEntryId", lastEntryId);

        MelvozaOAuthResponseConverter<GetEntryListResult> converter = new MelvozaOAuthResponseConverter<GetEntryListResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetEntryListResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetEntryListResult result = new GetEntryListResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Same entryList-to-EntryDto conversion as the timeline, so both calls produce
                // lists of the same element type.
                result.setEntryList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("entryList"), EntryDto.class));
                return result;
            }
        };
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }

    // 返事取得
    public void getReplyList(String limit, String lastEntryId,
                             final MelvozaOAuthRequestListener<GetReplyListResult> listener) {
        // Replies are fetched with authority and, like the timeline, without a melvozaId
        // parameter.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "user/getReplyList/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("limit", limit);
        params.put("lastEntryId", lastEntryId);

        MelvozaOAuthResponseConverter<GetReplyListResult> converter = new MelvozaOAuthResponseConverter<GetReplyListResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetReplyListResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetReplyListResult result = new GetReplyListResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Reply results reuse EntryDto and the entryList key, so callers read them exactly
                // as they read timeline entries.
                result.setEntryList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("entryList"), EntryDto.class));
                return result;
            }
        };
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // 投稿とログ取得
    public void getEntryAndLog(String melvozaId, String entryId, String limit,
                               final MelvozaOAuthRequestListener<GetEntryAndLogResult> listener) {
        // Takes an entryId and a limit but neither offset nor lastEntryId, and is sent without
        // authority.
        final String url = BASE_URL + "user/getEntryAndLog/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("entryId", entryId);
        params.put("limit", limit);

        MelvozaOAuthResponseConverter<GetEntryAndLogResult> converter = new MelvozaOAuthResponseConverter<GetEntryAndLogResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetEntryAndLogResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetEntryAndLogResult result = new GetEntryAndLogResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Entry and log items both come from the single entryList key as EntryDto objects.
                result.setEntryList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("entryList"), EntryDto.class));
                return result;
            }
        };
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }

    // コメント取得
    public void getCommentList(String melvozaId, String entryId, String limit, String offset,
                               final MelvozaOAuthRequestListener<GetCommentListResult> listener) {
        // Comment listing is the one public entry reader paged by offset instead of lastEntryId.
        final String url = BASE_URL + "user/getCommentList/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);
        params.put("entryId", entryId);
        params.put("limit", limit);
        params.put("offset", offset);

        MelvozaOAuthResponseConverter<GetCommentListResult> converter = new MelvozaOAuthResponseConverter<GetCommentListResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetCommentListResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetCommentListResult result = new GetCommentListResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Comments are decoded into EntryDto objects from entryList, like the other entry
                // readers.
                result.setEntryList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("entryList"), EntryDto.class));
                return result;
            }
        };
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }

    // 最新投稿取得
    public void getNewEntry(String melvozaId, final MelvozaOAuthRequestListener<EntryDto> listener) {
        // Returns one entry rather than a list, so the listener is typed EntryDto directly with no
        // result wrapper.
        final String url = BASE_URL + "user/getNewEntry/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("melvozaId", melvozaId);

        MelvozaOAuthResponseConverter<EntryDto> converter = new MelvozaOAuthResponseConverter<EntryDto>() {
            @Override
            @SuppressWarnings("unchecked")
            public EntryDto convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                // The single entry sits under the entry key; if that key is absent, Map.get
                // returns null and null is passed to adjustObjectType.
                return ClassUtil.adjustObjectType(response.get("entry"), EntryDto.class);
            }
        };
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }

    // 新しいフォロワーがいるか判定
    public void hasNewFollower(final MelvozaOAuthRequestListener<String> listener) {
        // Takes no arguments: the request is an authorized GET with an empty parameter map.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "user/hasNewFollower/json";
        // The empty map is still created and passed, so the manager always receives a map object
        // even when there are no parameters.
        Map<String, String> params = new HashMap<String, String>();

        MelvozaOAuthResponseConverter<String> converter = new MelvozaOAuthResponseConverter<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public String convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                // The flag is delivered as a String via adjustObjectType, not as a boolean, so the
                // caller must interpret the text itself.
                return ClassUtil.adjustObjectType(response.get("hasNewFollower"), String.class);
            }
        };
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // 新着返事件数取得
    public void getNewReplyCount(final MelvozaOAuthRequestListener<String> listener) {
        // Another argument-free authorized GET with an empty parameter map.
        oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID, MelvozaOAuthConst.MELVOZA_CLIENT_SECRET,
                MelvozaOAuthConst.MELVOZA_SCOPE);
        final String url = BASE_URL + "user/getNewReplyCount/json";
        Map<String, String> params = new HashMap<String, String>();

        MelvozaOAuthResponseConverter<String> converter = new MelvozaOAuthResponseConverter<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public String convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                // The count comes back as a String, so a caller needing a number must parse it and
                // handle text that is not numeric.
                return ClassUtil.adjustObjectType(response.get("newReplyCount"), String.class);
            }
        };
        oauthManager.sendGetRequest(url, params, listener, converter);
    }

    // タレント投稿取得
    public void getTalentEntryList(String category, String limit, String lastEntryId,
                                   final MelvozaOAuthRequestListener<GetTalentEntryListResult> listener) {
        // The path sits under talent/ rather than user/, and category replaces melvozaId as the
        // filter; it is sent without authority.
        final String url = BASE_URL + "talent/getEntryList/json";
        Map<String, String> params = new HashMap<String, String>();
        params.put("category", category);
        params.put("limit", limit);
        params.put("lastEntryId", lastEntryId);

        MelvozaOAuthResponseConverter<GetTalentEntryListResult> converter = new MelvozaOAuthResponseConverter<GetTalentEntryListResult>() {
            @Override
            @SuppressWarnings("unchecked")
            public GetTalentEntryListResult convert(String responseStr) {
                Map<String, Object> response = (Map<String, Object>) JSON.decode(responseStr);
                GetTalentEntryListResult result = new GetTalentEntryListResult();
                result.setTotalCount(ClassUtil.adjustObjectType(response.get("totalCount"), Integer.class));
                // Talent entries share the entryList key and EntryDto element type with the user
                // entry readers.
                result.setEntryList(ClassUtil.convertMapListToFlatList(
                    (List<Map<String, Object>>) response.get("entryList"), EntryDto.class));
                return result;
            }
        };
        // Public like getEntryList, so no client info is loaded before the without-authority GET.
        oauthManager.sendGetRequestWithoutAuthority(url, params, listener, converter);
    }
}

package jp.melvoza.amebasp.core.friend;

import jp.melvoza.amebasp.common.oauth.MelvozaOAuthConst;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthManager;
import jp.melvoza.amebasp.common.oauth.MelvozaOAuthRequestListener;
import jp.melvoza.amebasp.common.oauth.rpc.AbstractMelvozaSPRPCClient;

/**
 * スマートフォン用Ameba共通基盤 フレンド機能実行用クライアント
 */
public class MelvozaSPFriendClient extends AbstractMelvozaSPRPCClient {

	/**
	 * コンストラクタ
	 * 
	 * @param oauthManager OAuthManagerクラスのインスタンス
	 */
	public MelvozaSPFriendClient(MelvozaOAuthManager oauthManager) {
		// Requests from this client go through the shared RPC base class, using the manager given
		// here.
		super(oauthManager);
	}

	/**
	 * Mixi 認証情報登録API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param pinCd PIN コード
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void mixiAccept(final String melvozaId, final String pinCd,
			MelvozaOAuthRequestListener<Integer> listener) {

		// Every method in this class sets the same client credentials before creating its proxy.
		// The proxy is created after the credentials are set, so the call runs with them.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		// A new proxy is built for each call and bound to this listener. The outcome reaches the
		// caller only through the listener, and the value of the proxy call is ignored.
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.mixiAccept(melvozaId, pinCd);
	}

	/**
	 * Twitter認証情報登録API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param pinCd PINコード
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void twitterAccept(final String melvozaId, final String pinCd,
			MelvozaOAuthRequestListener<Integer> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.twitterAccept(melvozaId, pinCd);
	}
	
	/**
	 * Amember認証情報登録API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param pinCd PINコード
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void amemberAccept(final String melvozaId, final String pinCd,
			MelvozaOAuthRequestListener<Integer> listener) {

		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.amemberAccept(melvozaId, pinCd);
	}

	/**
	 * facebook認証情報登録API
	 * 
	 * @param code オーソライズコード
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void facebookAccept(final String code,
			MelvozaOAuthRequestListener<Integer> listener) {

		// Unlike the other accept calls, this one sends only the authorization code, with no Melvoza
		// ID or PIN.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);

		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.facebookAccept(code);
	}
	
	/**
	 * フレンド一覧取得API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param offset オフセット
	 * @param limit 取得件数
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getFriends(final String melvozaId, final Integer offset, final Long limit,
			MelvozaOAuthRequestListener<GetFriendsResult> listener) {
		
		// offset is an Integer and limit is a Long. Both are passed through unchanged, so null
		// reaches the service as is.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.getFriends(melvozaId, offset, limit);
	}
	

	/**
	 * フレンド登録API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param sourceCd ソースコード
	 * @param sourceAtkn ソースアクセストークン
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void addFriend(final String melvozaId, final String sourceCd, final String sourceAtkn,
			MelvozaOAuthRequestListener<Integer> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.addFriend(melvozaId, sourceCd, sourceAtkn);
	}
	
	/**
	 * フレンド解除API
	 * 
	 * @param melvoza_ids アメーバID
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void deleteFriends(final String[] melvoza_ids, 
			MelvozaOAuthRequestListener<Void> listener) {
		// The array is forwarded without any null or empty check. Several IDs can be released in
		// one call, and the listener receives no value (Void).
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.deleteFriends(melvoza_ids);
	}
	
	/**
	 * Mixi連携解除API
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void mixiRelease(
			MelvozaOAuthRequestListener<Void> listener) {
		// The release calls take no user argument and report only completion through a Void
		// listener.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.mixiRelease();
	}
	
	/**
	 * Twitter連携解除API
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void twitterRelease(
			MelvozaOAuthRequestListener<Void> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.twitterRelease();
	}	
	
	/**
	 * Facebook連携解除API
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void facebookRelease(
			MelvozaOAuthRequestListener<Void> listener) {
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.facebookRelease();
	}
	
	/**
	 * 連携サービス一覧取得API
	 * 
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getAcceptStatus(
			MelvozaOAuthRequestListener<GetAcceptStatusResult> listener) {
		
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		// This call takes no arguments and returns the result through the listener as
		// GetAcceptStatusResult.
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.getAcceptStatus();
	}
	
	/**
	 * Mixi連携フレンド一覧取得API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param status ステータス
	 * @param offset オフセット
	 * @param limit 取得件数
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getMixiFriends(final String melvozaId, final String status,
			final Integer offset, final Long limit,
			MelvozaOAuthRequestListener<GetMixiFriendsResult> listener) {
		
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.getMixiFriends(melvozaId, status, offset, limit);
	}
	
	/**
	 * Twitter連携フレンド一覧取得API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param status ステータス
	 * @param offset オフセット
	 * @param limit 取得件数
	 * @param remoteId クライアント側で一旦はuserIdを保持しておく
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getTwitterFriends(final String melvozaId, final String status,
			final Integer offset, final Long limit, final Long remoteId,
			MelvozaOAuthRequestListener<GetTwitterFriendsResult> listener) {
		
		// remoteId is the userId that the caller keeps on its side between calls. It is forwarded
		// after limit, unchanged.
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.getTwitterFriends(melvozaId, status, offset, limit, remoteId);
	}

	/**
	 * Facebook連携フレンド一覧取得API
	 * 
	 * @param melvozaId Melvoza ID
	 * @param offset オフセット
	 * @param limit 取得件数
	 * @param listener OAuthレスポンスの実行結果を通知 eコール
	 */
	public void getFacebookFriends(final String melvozaId,
			final Integer offset, final Long limit,
			MelvozaOAuthRequestListener<GetFacebookFriendsResult> listener) {
		
		oauthManager.setOAuthClientInfo(MelvozaOAuthConst.MELVOZA_CLIENT_ID,
				MelvozaOAuthConst.MELVOZA_CLIENT_SECRET, MelvozaOAuthConst.MELVOZA_SCOPE);
		
		FriendService frinedService = createRPCProxy(FriendService.class, listener);
		frinedService.getFacebookFriends(melvozaId, offset, limit);
	}
	
}

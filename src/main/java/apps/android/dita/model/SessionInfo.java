package apps.android.dita.model;

/**
 * ログインユーザーのセッション情報
 */
public class SessionInfo {
	/** ユーザーID。未登録のとき空文字 */
	public String userId;
}

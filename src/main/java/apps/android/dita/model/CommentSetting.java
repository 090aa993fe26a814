/*
 * Holds the comment input settings that JsonParser.parseCommentSetting fills. The getters return
 * the public fields unchanged.
 */
package apps.android.dita.model;

/**
 * コメント入力欄の設定
 */
public class CommentSetting {
	/** 文字数の上限(メッセージ用) */
	public int textLimit;
	/** 初期表示の文字列(URLエンコード) */
	public String defaultText = "";
	/** バイト数の上限。0は上限なし */
	public int byteLimit;
	/** 入力したコメントを渡すJavaScriptの関数名 */
	public String callbackName = "";

	public int getTextLimit() {
		return textLimit;
	}

	public String getDefaultText() {
		return defaultText;
	}

	public int getByteLimit() {
		return byteLimit;
	}

	public String getCallbackName() {
		return callbackName;
	}
}

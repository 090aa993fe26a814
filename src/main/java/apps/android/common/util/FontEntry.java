package apps.android.common.util;

/**
 * フォント一覧の1件
 */
public class FontEntry {
	/** フォントファイル名 */
	public String fileName;
	/** 表示名 */
	public String displayName;
	/** 0:通常 1:プレミアム */
	public int mark;
}

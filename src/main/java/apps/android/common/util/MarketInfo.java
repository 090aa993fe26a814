package apps.android.common.util;

/**
 * 連携アプリのマーケット情報
 */
public class MarketInfo {
	/** 連携アプリのパッケージ名 */
	public String packageName = "com.privinex.chatee";
	/** 連携アプリの画像ファイル名(ImagePaths.imageDir内)。空のときはレイアウトの画像 */
	public String imageName = "";
}

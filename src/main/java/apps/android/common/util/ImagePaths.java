package apps.android.common.util;

/**
 * 画像の保存先
 */
public class ImagePaths {
	/** 画像フォルダ。区切り文字で終わる */
	public static final String imageDir = StorageUtil.basePath + "images/";
}

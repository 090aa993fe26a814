package apps.android.common.util;

/**
 * デコショップの1アイテム。一覧と詳細の両方で使う。日付はyyyy-MM-dd
 */
public class DecoItem {
	/** アイテムID。保存済みの印は basePath + "." + id */
	public String id;
	/** 属するパックのID */
	public String packId;
	/** 購入・ダウンロード時にLinnoへ渡すトークン */
	public String token;
	public String name;
	public String description;
	/** サンプル画像のファイル名(カンマ区切り) */
	public String samples;
	public String saleStartDate;
	public String saleEndDate;
	public String expireDate;
	/** 購入時にLinnoへ渡す商品コード */
	public String code;
	/** 親アイテムのID。ないときは空文字 */
	public String parentId;
	/** 表示用の価格 */
	public String price;
	/** 必要なポイント。0は無料 */
	public int point;
	/** 1:コイン 2:スタンプ 3:購入 4:価格表示 */
	public int type;
}

/*
 * Holds only the id of a pack sold in the shop.
 */
package apps.android.common.util;

/**
 * Linnoのショップが扱うパック
 */
public class ShopItem {
	/** パックID(DecoItem.packIdと同じ) */
	public String id;

	public ShopItem(String id) {
		this.id = id;
	}
}

/*
 * Turns a catalog JSON string into pages of DecoItem and reads its minimum version, parsing the
 * string again on each call. parsePages walks the "items" array in order, opening a new page every
 * PAGE_SIZE items and filling each item field by field through parseItem. A missing field becomes
 * an empty string or 0 rather than an error. A malformed document or a missing "items" array gives
 * an empty page list.
 */
package apps.android.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * デコショップのカタログ(JSON)を、1ページ6アイテムのページ一覧にする。
 * カタログ: {"minimum_version":14,"items":[{"id":..,"pack_id":..,...},...]}
 */
public class DecoPageParser {
	/** 1ページのアイテム数 */
	public static final int PAGE_SIZE = 6;

	private final String catalog;

	public DecoPageParser(String catalog) {
		this.catalog = catalog;
	}

	/**
	 * @return ページの一覧。各ページはDecoItemの一覧。カタログがないか読めないときは空
	 */
	public ArrayList<ArrayList<DecoItem>> parsePages() {
		ArrayList<ArrayList<DecoItem>> pages = new ArrayList<ArrayList<DecoItem>>();
		if (catalog == null || catalog.length() == 0) {
			return pages;
		}
		try {
			JSONArray items = new JSONObject(catalog).getJSONArray("items");
			for (int i = 0; i < items.length(); i++) {
				// With 13 items, pages open at i = 0, 6 and 12, giving pages of 6, 6 and 1 items.
				if (i % PAGE_SIZE == 0) {
					pages.add(new ArrayList<DecoItem>());
				}
				pages.get(pages.size() - 1).add(parseItem(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// Cleared so that a failure partway through returns no pages at all rather than a
			// partial list.
			pages.clear();
		}
		return pages;
	}

	/**
	 * @return カタログの最低バージョン(ドットを除いた数字)。ないときは0
	 */
	public int parseMinimumVersion() {
		if (catalog == null || catalog.length() == 0) {
			return 0;
		}
		try {
			// Gives 0 when the key is absent, and works independently of parsePages.
			return new JSONObject(catalog).optInt("minimum_version", 0);
		} catch (JSONException e) {
			return 0;
		}
	}

	private static DecoItem parseItem(JSONObject json) {
		DecoItem item = new DecoItem();
		// optString gives "" for a missing key and optInt gives 0, so a sparse item still parses.
		item.id = json.optString("id");
		item.packId = json.optString("pack_id");
		item.token = json.optString("token");
		item.name = json.optString("name");
		item.description = json.optString("description");
		item.samples = json.optString("samples");
		item.saleStartDate = json.optString("sale_start_date");
		item.saleEndDate = json.optString("sale_end_date");
		item.expireDate = json.optString("expire_date");
		item.code = json.optString("code");
		item.parentId = json.optString("parent_id");
		item.price = json.optString("price");
		item.point = json.optInt("point");
		item.type = json.optInt("type");
		return item;
	}
}

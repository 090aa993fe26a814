/*
 * Holds one shop category row: its category, its position, the products shown under it, an enabled
 * flag, and a zero-padded label built from the category id.
 */
package apps.android.dita.activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import apps.android.dita.model.ShopProduct;

class ShopEntry {
    final DecoController controller;
    public ShopCategory category;
    public int position;
    public String label;
    public List<ShopProduct> items;
    public boolean enabled;

    public ShopEntry(DecoController controller, ShopCategory category, int categoryId, List<ShopProduct> items, boolean enabled, int position) {
        this.controller = controller;
        this.items = new ArrayList<ShopProduct>();
        this.enabled = true;
        this.category = category;
        // Locale.US keeps the digits ASCII, and ids below 10 get a leading zero: 7 becomes "07",
        // while 123 stays "123".
        this.label = String.format(Locale.US, "%1$02d", categoryId);
        // The caller's list is kept as given and replaces the empty list created above.
        this.items = items;
        this.enabled = enabled;
        this.position = position;
    }
}

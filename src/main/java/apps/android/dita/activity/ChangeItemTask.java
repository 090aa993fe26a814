/*
 * Deferred ShopTask that captures an activity and an index when created and, each time it runs,
 * passes both to DecoShopActivity.access$6400; the index is stored as given and not range-checked
 * here.
 */
package apps.android.dita.activity;

import apps.android.dita.callback.ShopTask;

final class ChangeItemTask implements ShopTask {
    private final DecoShopActivity activity;
    private final int index;

    private ChangeItemTask(DecoShopActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public static ShopTask create(DecoShopActivity activity, int index) {
        return new ChangeItemTask(activity, index);
    }

    @Override
    public void run() {
        DecoShopActivity.access$6400(activity, index);
    }
}

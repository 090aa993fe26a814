/*
 * ShopTask that calls updateView on the DecoShopActivity given to create each time it runs; it
 * holds only that activity reference.
 */
package apps.android.dita.activity;

import apps.android.dita.callback.ShopTask;

final class UpdateViewTask implements ShopTask {
    private final DecoShopActivity activity;

    private UpdateViewTask(DecoShopActivity activity) {
        this.activity = activity;
    }

    public static ShopTask create(DecoShopActivity activity) {
        return new UpdateViewTask(activity);
    }

    @Override
    public void run() {
        activity.updateView();
    }
}

/*
 * ShopTask holding one DecoShopActivity; each time it runs it calls that activity's refreshList.
 * It keeps no other state, so it can be run repeatedly.
 */
package apps.android.dita.activity;

import apps.android.dita.callback.ShopTask;

final class RefreshListTask implements ShopTask {
    private final DecoShopActivity activity;

    private RefreshListTask(DecoShopActivity activity) {
        this.activity = activity;
    }

    public static ShopTask create(DecoShopActivity activity) {
        return new RefreshListTask(activity);
    }

    @Override
    public void run() {
        activity.refreshList();
    }
}

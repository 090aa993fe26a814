/*
 * ShopTask holding one DecoShopActivity; each time it runs it calls that activity's resetView. It
 * keeps no other state and can be run repeatedly.
 */
package apps.android.dita.activity;

import apps.android.dita.callback.ShopTask;

final class ResetViewTask implements ShopTask {
    private final DecoShopActivity activity;

    private ResetViewTask(DecoShopActivity activity) {
        this.activity = activity;
    }

    public static ShopTask create(DecoShopActivity activity) {
        return new ResetViewTask(activity);
    }

    @Override
    public void run() {
        activity.resetView();
    }
}

/*
 * ShopTask that captures a boolean when created and hands it, with the activity, to
 * DecoShopActivity.access$6800 each time it runs. The same value is passed on every run.
 */
package apps.android.dita.activity;

import apps.android.dita.callback.ShopTask;

final class ToggleTask implements ShopTask {
    private final DecoShopActivity activity;
    private final boolean enabled;

    private ToggleTask(DecoShopActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public static ShopTask create(DecoShopActivity activity, boolean enabled) {
        return new ToggleTask(activity, enabled);
    }

    @Override
    public void run() {
        DecoShopActivity.access$6800(activity, enabled);
    }
}

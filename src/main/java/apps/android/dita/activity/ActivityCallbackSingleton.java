/*
 * Stateless ActivityCallback kept as one shared instance; every result delivered to onResult is
 * forwarded, together with its request, to the static DecoShopActivity.access$5800, so nothing is
 * stored here.
 */
package apps.android.dita.activity;

import apps.android.common.action.ActionRequest;
import apps.android.common.action.ActionResult;
import apps.android.common.action.ActivityCallback;

final class ActivityCallbackSingleton implements ActivityCallback {
    private static final ActivityCallbackSingleton INSTANCE = new ActivityCallbackSingleton();

    private ActivityCallbackSingleton() {}

    public static ActivityCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onResult(ActionRequest request, ActionResult result) {
        DecoShopActivity.access$5800(request, result);
    }
}

/*
 * ItemCallback adapter that routes each item request to the activity it was created for. It calls
 * DecoShopActivity.access$6100 with that activity and the request and adds no state of its own.
 */
package apps.android.dita.activity;

import apps.android.common.action.ActionRequest;
import apps.android.common.action.ItemCallback;

final class ShopItemCallbackAdapter implements ItemCallback {
    private final DecoShopActivity activity;

    private ShopItemCallbackAdapter(DecoShopActivity activity) {
        this.activity = activity;
    }

    public static ItemCallback create(DecoShopActivity activity) {
        return new ShopItemCallbackAdapter(activity);
    }

    @Override
    public void onRequest(ActionRequest request) {
        DecoShopActivity.access$6100(activity, request);
    }
}

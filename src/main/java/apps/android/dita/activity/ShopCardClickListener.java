/*
 * View click listener bound to one DecoShopActivity. It forwards each click, with the clicked
 * view, to DecoShopActivity.access$6500; instances are built only through create.
 */
package apps.android.dita.activity;

import android.view.View;

final class ShopCardClickListener implements View.OnClickListener {
    private final DecoShopActivity activity;

    private ShopCardClickListener(DecoShopActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(DecoShopActivity activity) {
        return new ShopCardClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        DecoShopActivity.access$6500(activity, view);
    }
}

/*
 * View click listener bound to one DecoShopActivity. It forwards each click, with the clicked
 * view, to DecoShopActivity.access$6000; instances are built only through create.
 */
package apps.android.dita.activity;

import android.view.View;

final class ShopButtonClickListener implements View.OnClickListener {
    private final DecoShopActivity activity;

    private ShopButtonClickListener(DecoShopActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(DecoShopActivity activity) {
        return new ShopButtonClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        DecoShopActivity.access$6000(activity, view);
    }
}

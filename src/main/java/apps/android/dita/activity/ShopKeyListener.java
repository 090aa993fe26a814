/*
 * Single stateless key listener for dialogs. It returns whatever the static
 * DecoShopActivity.onDialogKey returns, so that method alone decides whether a key event is
 * consumed.
 */
package apps.android.dita.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ShopKeyListener implements DialogInterface.OnKeyListener {
    private static final ShopKeyListener INSTANCE = new ShopKeyListener();

    private ShopKeyListener() {}

    public static DialogInterface.OnKeyListener getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return DecoShopActivity.onDialogKey(dialog, keyCode, event);
    }
}

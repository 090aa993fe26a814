/*
 * Dismisses the share history dialog; getShareHistoryView attaches it to
 * SHARE_HISTORY_CANCEL_BUTTON.
 */
package apps.android.common.util;

import android.app.Dialog;
import android.view.View;

class HistoryCloseListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }

    final ShareMenuView menuView;

    private final Dialog dialog;

    HistoryCloseListener(ShareMenuView shareMenuView, final Dialog dialog)
    {
        menuView = shareMenuView;
        this.dialog = dialog;
    }
}

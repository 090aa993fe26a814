/*
 * Submits one history group. The group's id list object itself becomes
 * ShareMenuView.shareUserIdList rather than a copy, and then the history dialog is dismissed.
 */
package apps.android.common.util;

import android.app.Dialog;
import android.view.View;

class HistorySubmitListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        menuView.shareUserIdList = historyArea.shareUserIdList;
        dialog.dismiss();
    }

    final ShareMenuView menuView;

    private final Dialog dialog;
    private final HistoryLinearLayout historyArea;

    HistorySubmitListener(final ShareMenuView shareMenuView, final HistoryLinearLayout historyLinearLayout, final Dialog thisDialog)
    {
        menuView = shareMenuView;
        historyArea = historyLinearLayout;
        dialog = thisDialog;
    }
}

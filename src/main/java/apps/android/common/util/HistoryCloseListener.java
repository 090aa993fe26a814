package apps.android.common.util;

import android.app.Dialog;
import android.view.View;

class HistoryCloseListener implements android.view.View.OnClickListener {

    /**
     * Only closes the history dialog; the selection stays as it was.
     */
    @Override
    public void onClick(View view)
    {
        dl.dismiss();
    }

    final ShareMenuView menuView;

    private final Dialog dl;

    HistoryCloseListener(ShareMenuView shareMenuView, final Dialog dialog)
    {
        menuView = shareMenuView;
        dl = dialog;
    }
}

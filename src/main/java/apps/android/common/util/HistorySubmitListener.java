package apps.android.common.util;

import android.app.Dialog;
import android.view.View;

class HistorySubmitListener implements android.view.View.OnClickListener {

    /**
     * Adopts the group's own list object as the selection, so later changes to shareUserIdList
     * change that list too.
     */
    @Override
    public void onClick(View view)
    {
        menuView.shareUserIdList = scORL.shareUserIdList;
        dl.dismiss();
    }

    final ShareMenuView menuView;

    private final Dialog dl;
    private final HistoryLinearLayout scORL;

    HistorySubmitListener(final ShareMenuView shareMenuView, final HistoryLinearLayout historyLinearLayout, final Dialog thisDialog)
    {
        menuView = shareMenuView;
        scORL = historyLinearLayout;
        dl = thisDialog;
    }
}

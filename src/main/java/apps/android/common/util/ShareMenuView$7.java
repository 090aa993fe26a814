package apps.android.common.util;

import android.app.Dialog;
import android.view.View;

class ShareMenuView$7 implements android.view.View.OnClickListener {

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

    ShareMenuView$7(ShareMenuView shareMenuView, final Dialog dialog)
    {
        menuView = shareMenuView;
        dl = dialog;
    }
}

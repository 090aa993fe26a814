/*
 * Opens the share history dialog from the menu's history button. It shows the wait spinner and
 * resets numHistoryVisible, as getShareHistoryView requires. It then builds and shows a
 * FramelessDialog, and gives that dialog to each IconSetter queued by the build before starting
 * it.
 */
package apps.android.common.util;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 送信履歴ダイアログを表示するためのイベントリスナ
 */
class ShowHistoryListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        menuView.waitDialog.show();
        menuView.numHistoryVisible = 0;
        FramelessDialog dialog = new FramelessDialog(view.getContext());
        dialog.setContentView(menuView.getShareHistoryView(dialog, sharedHistoryList));
        dialog.setOnDismissListener(new HistoryDialogDismissListener(this));
        dialog.setOnShowListener(new HistoryDialogShowListener(this));
        dialog.show();
        // The list is replaced afterwards, so a show-more tap does not start these setters again.
        for(Iterator iterator = menuView.iconSetterList.iterator(); iterator.hasNext();)
        {
            IconSetter iconSetter = (IconSetter)iterator.next();
            iconSetter.dialog = dialog;
            iconSetter.start();
        }

        menuView.iconSetterList = new ArrayList();
    }

    final ShareMenuView menuView;

    private final List sharedHistoryList;

    ShowHistoryListener(ShareMenuView shareMenuView, List list)
    {
        menuView = shareMenuView;
        sharedHistoryList = list;
    }
}

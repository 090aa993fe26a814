package apps.android.common.util;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 送信履歴ダイアログを表示するためのイベントリスナ
 */
class ShowHistoryListener implements android.view.View.OnClickListener {

    /**
     * Opens the history dialog. The counter is zeroed before the build because getShareHistoryView
     * pages by it. Setters start only after show() and get the dialog first.
     */
    @Override
    public void onClick(View view)
    {
        menuView.waitDialog.show();
        menuView.numHistoryVisible = 0;
        FramelessDialog dl = new FramelessDialog(view.getContext());
        dl.setContentView(menuView.getShareHistoryView(dl, sharedHistoryList));
        dl.setOnDismissListener(new HistoryDialogDismissListener(this));
        dl.setOnShowListener(new HistoryDialogShowListener(this));
        dl.show();
        for(Iterator iterator = menuView.iconSetterList.iterator(); iterator.hasNext();)
        {
            IconSetter iconSetter = (IconSetter)iterator.next();
            iconSetter.dialog = dl;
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

/*
 * Sends a tap on an already chosen row to its delete button, so tapping the row opens the same
 * confirmation as DeleteButtonListener.
 */
package apps.android.common.util;

import android.view.View;

/**
 * 削除ボタンのイベントを削除アラートに委譲する
 */
class RowDeleteListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        deleteButton.performClick();
    }

    final ShareMenuView menuView;
    private final DisablingSharingButton deleteButton;

    RowDeleteListener(ShareMenuView shareMenuView, DisablingSharingButton disablingSharingButton)
    {
        menuView = shareMenuView;
        deleteButton = disablingSharingButton;
    }
}

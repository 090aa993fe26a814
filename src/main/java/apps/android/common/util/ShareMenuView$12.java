package apps.android.common.util;

import android.view.View;

/**
 * 削除ボタンのイベントを削除アラートに委譲する
 */
class ShareMenuView$12 implements android.view.View.OnClickListener {

    /**
     * A tap on an already-shared row goes through the delete button, so removal always asks for
     * confirmation first.
     */
    @Override
    public void onClick(View view)
    {
        dsBoD.performClick();
    }

    final ShareMenuView menuView;
    private final ShareMenuView$DisablingSharingButton dsBoD;

    ShareMenuView$12(ShareMenuView shareMenuView, ShareMenuView$DisablingSharingButton disablingSharingButton)
    {
        menuView = shareMenuView;
        dsBoD = disablingSharingButton;
    }
}

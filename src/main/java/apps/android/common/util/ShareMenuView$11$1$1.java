package apps.android.common.util;

import android.view.View;

/**
 * 共有者削除ボタンの共有削除を実行できるようにする
 */
class ShareMenuView$11$1$1
    implements android.view.View.OnClickListener
{

    /**
     * Toggles the row's hidden checkbox, which was set checked, so ShareMenuView$9 takes its
     * removal path.
     */
    @Override
    public void onClick(View view)
    {
        shareTB.performClick();
    }

    final ConfirmShareListener owner;
    private final ShareMenuView$SharingToggleButton shareTB;

    ShareMenuView$11$1$1(ConfirmShareListener confirmShareListener, ShareMenuView$SharingToggleButton sharingToggleButton)
    {
        owner = confirmShareListener;
        shareTB = sharingToggleButton;
    }
}

package apps.android.common.util;

import android.view.View;

/**
 * 共有先候補の行をクリックした時にチェックボックスを切り替える
 */
class ShareMenuView$10 implements android.view.View.OnClickListener {

    /**
     * A tap anywhere on the row toggles the checkbox and runs ShareMenuView$9 as a direct tap
     * would.
     */
    @Override
    public void onClick(View view)
    {
        shareTB.performClick();
    }

    final ShareMenuView menuView;
    private final ShareMenuView$SharingToggleButton shareTB;

    ShareMenuView$10(ShareMenuView shareMenuView, ShareMenuView$SharingToggleButton sharingToggleButton)
    {
        menuView = shareMenuView;
        shareTB = sharingToggleButton;
    }
}

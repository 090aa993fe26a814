package apps.android.common.util;

import android.view.View;

/**
 * 共有先候補の行をクリックした時にチェックボックスを切り替える
 */
class RowToggleListener implements android.view.View.OnClickListener {

    /**
     * A tap anywhere on the row toggles the checkbox and runs ShareTargetCheckListener as a direct
     * tap would.
     */
    @Override
    public void onClick(View view)
    {
        shareTB.performClick();
    }

    final ShareMenuView menuView;
    private final SharingToggleButton shareTB;

    RowToggleListener(ShareMenuView shareMenuView, SharingToggleButton sharingToggleButton)
    {
        menuView = shareMenuView;
        shareTB = sharingToggleButton;
    }
}

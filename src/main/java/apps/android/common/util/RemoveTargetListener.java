package apps.android.common.util;

import android.view.View;

/**
 * 共有者削除ボタンの共有削除を実行できるようにする
 */
class RemoveTargetListener
    implements android.view.View.OnClickListener
{

    /**
     * Toggles the row's hidden checkbox, which was set checked, so ShareTargetCheckListener takes
     * its removal path.
     */
    @Override
    public void onClick(View view)
    {
        shareTB.performClick();
    }

    final ConfirmShareListener owner;
    private final SharingToggleButton shareTB;

    RemoveTargetListener(ConfirmShareListener confirmShareListener, SharingToggleButton sharingToggleButton)
    {
        owner = confirmShareListener;
        shareTB = sharingToggleButton;
    }
}

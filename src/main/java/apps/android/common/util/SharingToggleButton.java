package apps.android.common.util;

import android.content.Context;
import android.widget.CheckBox;

/**
 * 共有先を選択するチェックボックス
 */
class SharingToggleButton extends CheckBox {

    final ShareMenuView menuView;
    String sharingUserId;
    /**
     * Position of this row's toggle icon in currentShareTargetPreparation. ShareTargetCheckListener
     * treats the row as a member only when both tel and mail are empty.
     */
    int prepareListIndex;
    String sharingUserTel;
    String sharingUserMail;

    public SharingToggleButton(ShareMenuView shareMenuView, Context context, String sharingUserId,
            int prepareListIndex, String sharingUserTel, String sharingUserMail)
    {
        super(context);
        menuView = shareMenuView;
        setButtonDrawable(R.drawable.button_checkbox);
        this.sharingUserId = sharingUserId;
        this.prepareListIndex = prepareListIndex;
        this.sharingUserTel = sharingUserTel;
        this.sharingUserMail = sharingUserMail;
    }
}

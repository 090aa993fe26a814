package apps.android.common.util;

import android.content.Context;
import android.widget.Button;

/**
 * 右側にでてくる削除ボタン
 */
class DisablingSharingButton extends Button {

    final ShareMenuView menuView;
    /**
     * The id and name are kept for the confirmation text built in DeleteButtonListener.
     */
    String sharingUserId;
    String sharingUserName;

    public DisablingSharingButton(ShareMenuView shareMenuView, Context context, String sharingUserId,
            String sharingUserName)
    {
        super(context);
        menuView = shareMenuView;
        this.sharingUserId = sharingUserId;
        this.sharingUserName = sharingUserName;
    }
}

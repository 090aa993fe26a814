/*
 * Handles a tap on a share target's delete button by opening a confirmation dialog. Its message is
 * the button's sharingUserName followed by the confirm_delete_description string. Choosing execute
 * hands the button, the row's checkbox and the row to ConfirmShareListener, and close goes to
 * CancelShareListener.
 */
package apps.android.common.util;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 共有者削除ボタンの動作
 */
class DeleteButtonListener implements android.view.View.OnClickListener {

    /**
     * Nothing changes until the user picks a dialog button, and the dialog is built anew from the
     * menu's context on each tap.
     */
    @Override
    public void onClick(View view)
    {
        (new AlertDialog.Builder(menuView.getContext())).setTitle(R.string.confirm_delete).setMessage((new StringBuilder(String.valueOf(deleteButton.sharingUserName))).append(menuView.getContext().getString(R.string.confirm_delete_description)).toString()).setPositiveButton(R.string.execute, new ConfirmShareListener(this, deleteButton, shareTB, row)).setNegativeButton(R.string.close, new CancelShareListener(this)).show();
    }
    final ShareMenuView menuView;

    private final DisablingSharingButton deleteButton;
    private final SharingToggleButton shareTB;
    private final RelativeLayout row;

    DeleteButtonListener(ShareMenuView shareMenuView, DisablingSharingButton disablingSharingButton, SharingToggleButton sharingToggleButton, RelativeLayout relativeLayout)
    {
        menuView = shareMenuView;
        deleteButton = disablingSharingButton;
        shareTB = sharingToggleButton;
        row = relativeLayout;
    }
}

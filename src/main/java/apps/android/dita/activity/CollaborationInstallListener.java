/*
 * Click handler for the collaboration install button that opens one of the item's two links
 * through the dialog's controller.
 */
package apps.android.dita.activity;

import android.view.View;

/**
 * コラボダイアログの「インストールする」ボタンの onclick リスナー
 *
 */
class CollaborationInstallListener implements View.OnClickListener {
    final CollaborationDialog dialog;
    final CollaborationItem item;

    CollaborationInstallListener(CollaborationDialog dialog, CollaborationItem item) {
        this.dialog = dialog;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // useAlternateLink is evaluated on each click. When it is true, alternateLink is opened;
        // otherwise link is opened. Both calls pass true as the second argument.
        if ( dialog.controller.useAlternateLink() ) {
            dialog.controller.openLink(item.alternateLink, true);
        }
        else {
            dialog.controller.openLink(item.link, true);
        }
    }
}

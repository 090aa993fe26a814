/*
 * Updates the selection state kept in ShareMenuView each time a row's checkbox changes. When a box
 * is checked, the row's value is counted, listed and sent to the menu's handler with
 * ADD_CURRENT_SHARE_TARGET and the row's icon entry. That value is a member row's id, or a
 * non-member row's phone number or else its mail address. When a box is unchecked, the listed
 * entry is removed and REMOVE_CURRENT_SHARE_TARGET is sent. When a count passes its cap, the count
 * is restored and performClick unchecks the box, which runs this method again in its uncheck path.
 */
package apps.android.common.util;

import android.os.Message;
import android.widget.CompoundButton;

/**
 * Keeps the selection lists, the counters and the current-target icons in step with each checkbox.
 */
class ShareTargetCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {

    /**
     * The checked state is read from shareTB, not from the isChecked argument. Branches are tried
     * in the order member, tel, mail, and a row that matches none of them changes nothing.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // チェックを入れた場合の動作
        if(shareTB.isChecked())
        {
            // Member path: taken only when the id is non-empty and both tel and mail are empty,
            // which is how friend rows are told from non-member rows. An id already listed skips
            // to the branches below.
            if(!menuView.shareUserIdList.contains(shareTB.sharingUserId) && shareTB.sharingUserId.length() > 0
                    && shareTB.sharingUserTel.length() == 0 && shareTB.sharingUserMail.length() == 0)
            {
                // Counted before the test, so with a cap of N, the check that would make N+1 fails
                // and is undone.
                menuView.nowSelectedMemberNum++;
                // 送信限定人数に達したかどうか
                if(menuView.nowSelectedMemberNum > ShareMenuView.MAX_MEMBER_NUM)
                {
                    menuView.nowSelectedMemberNum--;
                    // 強制的にチェックを外す
                    shareTB.performClick();
                } else
                {
                    menuView.shareUserIdList.add(shareTB.sharingUserId);
                    Message message = new Message();
                    // The icon is found by the checkbox's prepareListIndex.
                    message.what = ShareMenuView.ADD_CURRENT_SHARE_TARGET;
                    // The row's own entry in currentShareTargetPreparation, picked by
                    // prepareListIndex, is what the handler receives.
                    message.obj = menuView.currentShareTargetPreparation.get(shareTB.prepareListIndex);
                    // sendMessage only queues the update, and the handler applies it later on its
                    // own thread's loop.
                    menuView.handler.sendMessage(message);
                }
            } else if(!menuView.shareNotMemberList.contains(shareTB.sharingUserTel) && shareTB.sharingUserTel.length() > 0)
            {
                // Taken for any non-empty, unlisted number, even if the row also has a mail
                // address; the mail branch runs only when this one does not.
                menuView.nowSelectedNotMemberNum++;
                // Phone and mail selections share one cap of 10.
                if(menuView.nowSelectedNotMemberNum > ShareMenuView.MAX_NOT_MEMBER_NUM)
                {
                    menuView.nowSelectedNotMemberNum--;
                    shareTB.performClick();
                } else
                {
                    // Both lists gain one element together. The id list can repeat an id, since
                    // one contact may give several numbers or addresses.
                    menuView.shareNotMemberList.add(shareTB.sharingUserTel);
                    menuView.shareNotMemberIdList.add(shareTB.sharingUserId);
                    Message message = new Message();
                    message.what = ShareMenuView.ADD_CURRENT_SHARE_TARGET;
                    message.obj = menuView.currentShareTargetPreparation.get(shareTB.prepareListIndex);
                    menuView.handler.sendMessage(message);
                }
            } else if(!menuView.shareNotMemberList.contains(shareTB.sharingUserMail) && shareTB.sharingUserMail.length() > 0)
            {
                menuView.nowSelectedNotMemberNum++;
                if(menuView.nowSelectedNotMemberNum > ShareMenuView.MAX_NOT_MEMBER_NUM)
                {
                    menuView.nowSelectedNotMemberNum--;
                    shareTB.performClick();
                } else
                {
                    menuView.shareNotMemberList.add(shareTB.sharingUserMail);
                    menuView.shareNotMemberIdList.add(shareTB.sharingUserId);
                    Message message = new Message();
                    message.what = ShareMenuView.ADD_CURRENT_SHARE_TARGET;
                    message.obj = menuView.currentShareTargetPreparation.get(shareTB.prepareListIndex);
                    menuView.handler.sendMessage(message);
                }
            }
        // チェックを外した場合の動作
        } else if(menuView.shareUserIdList.contains(shareTB.sharingUserId))
        {
            // Removal is matched against the lists in the same order as adding: id, then tel, then
            // mail.
            menuView.nowSelectedMemberNum--;
            // Counter and list only change together here, so each count tracks its list.
            menuView.shareUserIdList.remove(shareTB.sharingUserId);
            Message message = new Message();
            message.what = ShareMenuView.REMOVE_CURRENT_SHARE_TARGET;
            message.obj = menuView.currentShareTargetPreparation.get(shareTB.prepareListIndex);
            menuView.handler.sendMessage(message);
        } else if(menuView.shareNotMemberList.contains(shareTB.sharingUserTel))
        {
            menuView.nowSelectedNotMemberNum--;
            // The id paired with this entry sits at the same index
            menuView.shareNotMemberIdList.remove(menuView.shareNotMemberList.indexOf(shareTB.sharingUserTel));
            // Must follow the index lookup above; if this ran first, indexOf would give -1 and the
            // paired id could not be found.
            menuView.shareNotMemberList.remove(shareTB.sharingUserTel);
            Message message = new Message();
            message.what = ShareMenuView.REMOVE_CURRENT_SHARE_TARGET;
            message.obj = menuView.currentShareTargetPreparation.get(shareTB.prepareListIndex);
            menuView.handler.sendMessage(message);
        } else if(menuView.shareNotMemberList.contains(shareTB.sharingUserMail))
        {
            menuView.nowSelectedNotMemberNum--;
            menuView.shareNotMemberIdList.remove(menuView.shareNotMemberList.indexOf(shareTB.sharingUserMail));
            menuView.shareNotMemberList.remove(shareTB.sharingUserMail);
            Message message = new Message();
            message.what = ShareMenuView.REMOVE_CURRENT_SHARE_TARGET;
            message.obj = menuView.currentShareTargetPreparation.get(shareTB.prepareListIndex);
            menuView.handler.sendMessage(message);
        }
    }

    /**
     * Owner of the lists, counters, handler and icon entries shared by every row.
     */
    final ShareMenuView menuView;

    /**
     * The row's checkbox; its id, tel, mail and index choose the branch and the icon that is sent.
     */
    private final SharingToggleButton shareTB;

    ShareTargetCheckListener(ShareMenuView shareMenuView, SharingToggleButton sharingToggleButton)
    {
        menuView = shareMenuView;
        shareTB = sharingToggleButton;
    }
}

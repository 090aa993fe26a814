/*
 * Shows the next batch of non-member contacts when the show-more view is tapped. The list and the
 * visible count are read from ShareMenuView on each tap. Each added entry is followed by a divider
 * line.
 */
package apps.android.common.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.android.dita.data.ContactInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Non-member show-more. It works like FriendShowMoreListener but goes straight into the non-member
 * layout, reading notMemberList live.
 */
class NotMemberShowMoreListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        // Removing the tapped view first lets new rows take its place, and re-adding it below puts
        // it after them.
        notMemberLayout.removeView(view);
        for(int i = menuView.numNotMemberVisible; i < menuView.notMemberList.size(); i++)
        {
            menuView.addFriendOrNotMemberView((ContactInfo)menuView.notMemberList.get(i), notMemberLayout);
            TextView textView = new TextView(menuView.getContext());
            // The divider spans the full width and is one layoutMargin tall.
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1 * menuView.layoutMargin);
            textView.setLayoutParams(lineParams);
            textView.setBackgroundColor(menuView.getResources().getColor(2131296270));
            notMemberLayout.addView(textView);
            // Stops at a multiple of 20. For example, with 20 shown, entries 21 to 40 are added.
            if(menuView.numNotMemberVisible % ShareMenuView.THRESHOLD_ONE_DRAW_NOT_MEMBER == 0)
                break;
        }

        IconSetter iconSetter;
        // Starts the icon setters queued while these entries were added, so only this batch's
        // icons begin loading.
        for(Iterator iterator = menuView.iconSetterList.iterator(); iterator.hasNext(); iconSetter.start())
            iconSetter = (IconSetter)iterator.next();

        // Replacing the list drops the setters just started, so the next tap does not start them
        // again.
        menuView.iconSetterList = new ArrayList();
        // Re-added only while entries remain, so it stays last.
        if(menuView.numNotMemberVisible < menuView.notMemberList.size())
        {
            notMemberLayout.addView(view);
        }
    }

    final ShareMenuView menuView;

    private final LinearLayout notMemberLayout;
    NotMemberShowMoreListener(ShareMenuView shareMenuView, LinearLayout linearLayout)
    {
        menuView = shareMenuView;
        notMemberLayout = linearLayout;
    }
}

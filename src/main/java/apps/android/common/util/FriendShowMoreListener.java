/*
 * Draws the next batch of friend rows when the friends show-more button is tapped, advancing
 * ShareMenuView.numFriendVisible through addFriendOrNotMemberView. It starts the IconSetters those
 * rows queued in iconSetterList, and it puts the button back at the end of MyFriendLayout only
 * while friends remain.
 */
package apps.android.common.util;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.android.dita.data.ContactInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FriendShowMoreListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        ((LinearLayout)contentView.findViewById(R.id.MyFriendLayout)).removeView(view);
        // i and numFriendVisible rise together because each added row bumps the counter, and a
        // batch ends on a multiple of 5. With 12 friends and 5 shown, a tap draws rows 6–10, and a
        // second tap draws 11–12 and leaves the button off.
        for(int i = menuView.numFriendVisible; i < friendList.size(); i++)
        {
            menuView.addFriendOrNotMemberView((ContactInfo)friendList.get(i), contentView);
            TextView textView = new TextView(menuView.getContext());
            RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1 * menuView.layoutMargin);
            textView.setLayoutParams(lineParams);
            textView.setBackgroundColor(menuView.getResources().getColor(2131296270));
            ((LinearLayout)contentView.findViewById(R.id.MyFriendLayout)).addView(textView);
            if(menuView.numFriendVisible % ShareMenuView.THRESHOLD_ONE_DRAW_FRIEND == 0)
                break;
        }

        // The list is replaced afterwards, so a later batch does not start these setters again.
        IconSetter iconSetter;
        for(Iterator iterator = menuView.iconSetterList.iterator(); iterator.hasNext(); iconSetter.start())
            iconSetter = (IconSetter)iterator.next();

        menuView.iconSetterList = new ArrayList();
        if(menuView.numFriendVisible < friendList.size())
            ((LinearLayout)contentView.findViewById(R.id.MyFriendLayout)).addView(view);
    }

    final ShareMenuView menuView;

    private final View contentView;
    private final List friendList;

    FriendShowMoreListener(ShareMenuView shareMenuView, View view, List list)
    {
        menuView = shareMenuView;
        contentView = view;
        friendList = list;
    }
}

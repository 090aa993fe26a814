/*
 * Draws more history groups in the history dialog when its show-more button is tapped. It starts
 * at numHistoryVisible, which addHistoryView raises once per group. The button is moved to the end
 * of ALL_HISTORY_LAYOUT and is kept only while groups remain.
 */
package apps.android.common.util;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class HistoryShowMoreListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        ((LinearLayout)contentView.findViewById(R.id.ALL_HISTORY_LAYOUT)).removeView(view);
        // A batch stops on a multiple of 3. With 8 groups and 3 shown, one tap draws 4–6 and a
        // second tap draws 7–8.
        for(int i = menuView.numHistoryVisible; i < sharedHistoryList.size(); i++)
        {
            menuView.addHistoryView((List)sharedHistoryList.get(i), contentView, dialog);
            if(menuView.numHistoryVisible % ShareMenuView.THRESHOLD_ONE_DRAW_HISTORY == 0)
                break;
        }

        // Each queued setter gets the dialog before it starts, as it does in ShowHistoryListener.
        IconSetter iconSetter;
        for(Iterator iterator = menuView.iconSetterList.iterator(); iterator.hasNext(); iconSetter.start())
        {
            iconSetter = (IconSetter)iterator.next();
            iconSetter.dialog = dialog;
        }

        menuView.iconSetterList = new ArrayList();
        if(menuView.numHistoryVisible < sharedHistoryList.size())
            ((LinearLayout)contentView.findViewById(R.id.ALL_HISTORY_LAYOUT)).addView(view);
    }

    final ShareMenuView menuView;

    private final View contentView;
    private final List sharedHistoryList;
    private final Dialog dialog;
    HistoryShowMoreListener(ShareMenuView shareMenuView, View view, List list, Dialog dialog)
    {
        menuView = shareMenuView;
        contentView = view;
        sharedHistoryList = list;
        this.dialog = dialog;
    }
}

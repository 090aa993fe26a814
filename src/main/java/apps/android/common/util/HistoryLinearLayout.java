/*
 * Row container for one history group that carries its icons' user ids in item order, so that
 * HistorySubmitListener can make them the menu's share targets.
 */
package apps.android.common.util;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 履歴の固まりの入れ物
 */
class HistoryLinearLayout extends LinearLayout {

    final ShareMenuView menuView;
    List shareUserIdList;

    public HistoryLinearLayout(ShareMenuView shareMenuView, Context context, List shareUserIdList)
    {
        super(context);
        menuView = shareMenuView;
        this.shareUserIdList = new ArrayList();
        this.shareUserIdList = shareUserIdList;
    }
}

/*
 * Pages one history group's icon strip forward. It sets animationLock, so taps on any group's
 * arrows are ignored until HistoryNextAnimationListener clears the lock.
 */
package apps.android.common.util;

import android.view.View;
import android.widget.LinearLayout;

class HistoryNextListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        if(!menuView.animationLock)
        {
            menuView.animationLock = true;
            // The listener is set on each tap because nextAnimation is one AnimationSet shared by
            // every group.
            menuView.nextAnimation.setAnimationListener(new HistoryNextAnimationListener(this, historyBody));
            historyBody.startAnimation(menuView.nextAnimation);
        }
    }

    final ShareMenuView menuView;

    private final LinearLayout historyBody;
    HistoryNextListener(ShareMenuView shareMenuView, LinearLayout linearLayout)
    {
        menuView = shareMenuView;
        historyBody = linearLayout;
    }
}

/*
 * Handles a tap on a history group's previous arrow by playing the shared prev animation on that
 * group. HistoryPrevAnimationListener pages the icons when the animation ends.
 */
package apps.android.common.util;

import android.view.View;
import android.widget.LinearLayout;

class HistoryPrevListener implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        // Same lock and shared-animation rule as HistoryNextListener, using prevAnimation.
        if(!menuView.animationLock)
        {
            menuView.animationLock = true;
            // A new listener bound to this group's body replaces whatever listener an earlier tap
            // left on the shared animation.
            menuView.prevAnimation.setAnimationListener(new HistoryPrevAnimationListener(this, historyBody));
            historyBody.startAnimation(menuView.prevAnimation);
        }
    }

    final ShareMenuView menuView;

    private final LinearLayout historyBody;
    HistoryPrevListener(ShareMenuView shareMenuView, LinearLayout linearLayout)
    {
        menuView = shareMenuView;
        historyBody = linearLayout;
    }
}

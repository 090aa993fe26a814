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
            menuView.prevAnimation.setAnimationListener(new HistoryPrevAnimationListener(this, scORL));
            scORL.startAnimation(menuView.prevAnimation);
        }
    }

    final ShareMenuView menuView;

    private final LinearLayout scORL;
    HistoryPrevListener(ShareMenuView shareMenuView, LinearLayout linearLayout)
    {
        menuView = shareMenuView;
        scORL = linearLayout;
    }
}

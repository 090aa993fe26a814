package apps.android.common.util;

import android.view.View;
import android.widget.LinearLayout;

class ShareMenuView$5 implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view)
    {
        // Same lock and shared-animation rule as ShareMenuView$4, using prevAnimation.
        if(!menuView.animationLock)
        {
            menuView.animationLock = true;
            menuView.prevAnimation.setAnimationListener(new ShareMenuView$5$1(this, scORL));
            scORL.startAnimation(menuView.prevAnimation);
        }
    }

    final ShareMenuView menuView;

    private final LinearLayout scORL;
    ShareMenuView$5(ShareMenuView shareMenuView, LinearLayout linearLayout)
    {
        menuView = shareMenuView;
        scORL = linearLayout;
    }
}

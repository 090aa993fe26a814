/*
 * When the prev animation ends, moves a history group's icon strip back by a page of up to five
 * icons, reversing HistoryNextAnimationListener, and then clears animationLock.
 */
package apps.android.common.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * 「前へ」を押したときの処理
 */
class HistoryPrevAnimationListener implements android.view.animation.Animation.AnimationListener {

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Index 0 is the prev arrow, so the scan starts at 1, and the first shown child marks the
        // current page. With 12 icons at 1–12 and page 11–12 shown, icons 6–10 are shown, 11–12
        // are hidden and the next arrow at 13 is shown. From page 6–10, icons 1–5 are shown and
        // the prev arrow is hidden.
        for(int index = 1; index < historyBody.getChildCount(); index++)
        {
            if(historyBody.getChildAt(index).isShown())
            {
                // 表示中のものの前を表示し、表示中のものを隠す
                int showIndex = index - 1;
                int shownCount = 0;
                for(; showIndex > 0; showIndex--)
                {
                    historyBody.getChildAt(showIndex).setVisibility(View.VISIBLE);
                    if(++shownCount >= ShareMenuView.HISTORY_NUM_IN_PAGE)
                        break;
                }
                // showIndex ends at 1 or below when nothing hidden remains before the page.
                if(showIndex <= 1)
                    historyBody.getChildAt(0).setVisibility(View.GONE);
                int hiddenCount = 0;
                for(; index < historyBody.getChildCount() - 1; index++)
                {
                    historyBody.getChildAt(index).setVisibility(View.GONE);
                    if(++hiddenCount >= ShareMenuView.HISTORY_NUM_IN_PAGE)
                        break;
                }
                historyBody.getChildAt(historyBody.getChildCount() - 1).setVisibility(View.VISIBLE);
                break;
            }
        }
        // Releases the lock set in HistoryPrevListener.
        owner.menuView.animationLock = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    final HistoryPrevListener owner;
    private final LinearLayout historyBody;

    HistoryPrevAnimationListener(HistoryPrevListener prevListener, LinearLayout linearLayout)
    {
        owner = prevListener;
        historyBody = linearLayout;
    }
}

package apps.android.common.util;

import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

/**
 * 「次へ」を押したときの処理
 */
class HistoryNextAnimationListener implements android.view.animation.Animation.AnimationListener {

    /**
     * After "next" finishes: find the first visible icon after child 0 (the prev arrow), then the
     * first hidden one after it. Hide up to 5 before it, show the prev arrow, then show up to 5
     * from there, stopping before the next arrow. For example, with 12 icons at children 1 to 12
     * and the next arrow at 13, 1–5 becomes 6–10, then 11–12, where the next arrow is hidden.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        boolean foundShown = false;
        for(int index = 1; index < historyBody.getChildCount(); index++)
        {
            if(!foundShown && historyBody.getChildAt(index).isShown())
            {
                foundShown = true;
            } else if(foundShown && !historyBody.getChildAt(index).isShown())
            {
                // 表示中のものを隠し、続きを表示する
                int hiddenCount = 0;
                for(int hideIndex = index - 1; hideIndex > 0; hideIndex--)
                {
                    historyBody.getChildAt(hideIndex).setVisibility(View.GONE);
                    if(++hiddenCount >= ShareMenuView.HISTORY_NUM_IN_PAGE)
                        break;
                }
                historyBody.getChildAt(0).setVisibility(View.VISIBLE);
                int shownCount = 0;
                for(; index < historyBody.getChildCount() - 1; index++)
                {
                    historyBody.getChildAt(index).setVisibility(View.VISIBLE);
                    if(++shownCount >= ShareMenuView.HISTORY_NUM_IN_PAGE)
                        break;
                }
                if(index >= historyBody.getChildCount() - 2)
                    historyBody.getChildAt(historyBody.getChildCount() - 1).setVisibility(View.GONE);
                break;
            }
        }
        // Released only when the animation ends, so arrow taps during the 500 ms are ignored.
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

    final HistoryNextListener owner;
    private final LinearLayout historyBody;

    HistoryNextAnimationListener(HistoryNextListener nextListener, LinearLayout linearLayout)
    {
        owner = nextListener;
        historyBody = linearLayout;
    }
}

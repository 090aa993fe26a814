package apps.android.dita.activity;

import android.view.View;

import apps.android.common.util.DecoItem;

/**
 * Listener that opens the download confirmation. confirmDownload needs only the view's tag, not
 * item.
 */
class ListedPackClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    private final DecoItem item;
    
    ListedPackClickListener(ShopRequestTask task, DecoItem item)
    { this.task = task; this.item = item; }
    
    public void onClick(View view)
    {
        DecoListActivity activity = task.activity;
        String token = this.item.token;
        activity.confirmDownload(view);
    }
}

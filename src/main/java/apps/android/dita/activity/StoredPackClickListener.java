package apps.android.dita.activity;

import android.view.View;

import apps.android.common.util.DecoItem;

/**
 * Same as ListedPackClickListener: it opens the download confirmation through confirmDownload, which
 * reads only the view's tag.
 */
class StoredPackClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    private final DecoItem item;
    
    StoredPackClickListener(ShopRequestTask task, DecoItem item)
    { this.task = task; this.item = item; }
    
    public void onClick(View view)
    {
        DecoListActivity activity = task.activity;
        String token = this.item.token;
        activity.confirmDownload(view);
    }
}

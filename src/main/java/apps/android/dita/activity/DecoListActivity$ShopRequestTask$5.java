package apps.android.dita.activity;

import android.view.View;

import apps.android.common.util.DecoItem;

/**
 * Same as ShopRequestTask$3: it opens the download confirmation through confirmDownload, which
 * reads only the view's tag.
 */
class DecoListActivity$ShopRequestTask$5 implements View.OnClickListener
{
    final ShopRequestTask task;
    private final DecoItem item;
    
    DecoListActivity$ShopRequestTask$5(ShopRequestTask task, DecoItem item)
    { this.task = task; this.item = item; }
    
    public void onClick(View view)
    {
        DecoListActivity activity = task.activity;
        String token = this.item.token;
        activity.confirmDownload(view);
    }
}

package apps.android.dita.activity;

import android.view.View;

import apps.android.common.util.DecoItem;

/**
 * Buy button listener. buyItem reads the purchase data again from the current page by slot, not
 * from item.
 */
class BuyClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    private final DecoItem item;
    
    BuyClickListener(ShopRequestTask task, DecoItem item)
    { this.task = task; this.item = item; }
    
    public void onClick(View view)
    { 
        DecoListActivity activity = task.activity;
        String token = this.item.token;
        activity.buyItem(view);
    }
}

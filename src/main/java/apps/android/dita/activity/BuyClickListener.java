package apps.android.dita.activity;

import android.view.View;

/**
 * Buy button listener. buyItem reads the purchase data from the current page by slot.
 */
class BuyClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    
    BuyClickListener(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.buyItem(view); }
}

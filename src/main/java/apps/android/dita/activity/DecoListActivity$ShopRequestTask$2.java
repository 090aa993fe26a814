package apps.android.dita.activity;

import android.view.View;

/**
 * Download button listener; works through the task's activity.
 */
class DecoListActivity$ShopRequestTask$2 implements View.OnClickListener
{
    final ShopRequestTask task;
    
    DecoListActivity$ShopRequestTask$2(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.downloadItem(view); }
}

package apps.android.dita.activity;

import android.view.View;

/**
 * Send-token button listener; works through the task's activity.
 */
class DecoListActivity$ShopRequestTask$4 implements View.OnClickListener
{
    final ShopRequestTask task;
    
    DecoListActivity$ShopRequestTask$4(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.sendToken(view); }
}

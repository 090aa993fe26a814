/*
 * Sends a slot's download click to downloadItem, which takes the item from the clicked view's
 * slot.
 */
package apps.android.dita.activity;

import android.view.View;

class DownloadClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    
    DownloadClickListener(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.downloadItem(view); }
}

package apps.android.dita.activity;

import android.view.View;

/**
 * Listener of a pack that was bought but is not stored; it opens the download confirmation.
 * confirmDownload needs only the view's tag.
 */
class ListedPackClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    
    ListedPackClickListener(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.confirmDownload(view); }
}

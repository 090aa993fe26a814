package apps.android.dita.activity;

import android.view.View;

/**
 * Listener of a stored pack. Same as ListedPackClickListener: it opens the download confirmation
 * through confirmDownload, which reads only the view's tag.
 */
class StoredPackClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    
    StoredPackClickListener(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.confirmDownload(view); }
}

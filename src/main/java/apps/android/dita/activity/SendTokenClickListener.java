/*
 * Sends a slot's send token click to sendToken, which takes the item from the clicked view's slot.
 */
package apps.android.dita.activity;

import android.view.View;

class SendTokenClickListener implements View.OnClickListener
{
    final ShopRequestTask task;
    
    SendTokenClickListener(ShopRequestTask task)
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.sendToken(view); }
}

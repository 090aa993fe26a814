/*
 * Sends each click to requestManager.a with only "@me", through the activity of the given
 * PointRequestTask.
 */
package apps.android.dita.activity;

import android.view.View;

class PointSignInClickListener implements View.OnClickListener
{
    final PointRequestTask task;
    
    PointSignInClickListener(PointRequestTask task) 
    { this.task = task; }
    
    public void onClick(View view)
    { task.activity.requestManager.a("@me"); }
}

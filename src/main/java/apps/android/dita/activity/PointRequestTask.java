package apps.android.dita.activity;

import apps.android.dita.R;

/**
 * Sets up the point button of the shop list after the user's status came in. A signed-in user's
 * points are requested (the answer sets the text); otherwise the button turns into a sign-in
 * button whose click asks the platform for the user.
 */
class PointRequestTask implements Runnable
{
    final DecoListActivity activity;

    PointRequestTask(DecoListActivity activity)
    { this.activity = activity; }

    public void run()
    {
        if (this.activity.pointButton == null) { return; }
        if (this.activity.linno.f())
        { this.activity.requestManager.a("@me"); }
        else
        {
            this.activity.pointButton.setText(this.activity.getString(R.string.signin));
            this.activity.pointButton.setOnClickListener(new PointSignInClickListener(this));
        }
    }
}

/*
 * Click handler that ignores the clicked view and calls postManager.a("@me") on the activity
 * reached through listener.apiListener.
 */
package apps.android.dita.activity;

import android.view.View;

class FollowClickActionFive implements View.OnClickListener {
	final FollowClickListenerFive listener;

	FollowClickActionFive(
			FollowClickListenerFive clickListener) {
		listener = clickListener;
	}

	public void onClick(View v) {
		listener.apiListener.activity.postManager.a("@me");
	}
}

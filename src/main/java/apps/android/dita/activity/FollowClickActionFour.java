/*
 * Ignores the clicked view and calls postManager.a("@me") on the activity held by its listener's
 * apiListener.
 */
package apps.android.dita.activity;

import android.view.View;

class FollowClickActionFour implements View.OnClickListener {
	final FollowClickListenerFour listener;

	FollowClickActionFour(
			FollowClickListenerFour clickListener) {
		listener = clickListener;
	}

	public void onClick(View v) {
		listener.apiListener.activity.postManager.a("@me");
	}
}

/*
 * Click handler whose onClick calls postManager.a("@me") on listener.apiListener.activity,
 * ignoring the clicked view.
 */
package apps.android.dita.activity;

import android.view.View;

class FollowClickActionTwo implements View.OnClickListener {
	final FollowClickListenerTwo listener;

	FollowClickActionTwo(
			FollowClickListenerTwo clickListener) {
		listener = clickListener;
	}

	public void onClick(View v) {
		listener.apiListener.activity.postManager.a("@me");
	}
}

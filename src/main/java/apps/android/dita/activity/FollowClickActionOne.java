/*
 * On any click, calls postManager.a("@me") on the activity reached through the listener's
 * apiListener field.
 */
package apps.android.dita.activity;

import android.view.View;

class FollowClickActionOne implements View.OnClickListener {

	final FollowClickListenerOne listener;
	
	FollowClickActionOne(FollowClickListenerOne clickListener){
		listener = clickListener;
	}
	
	public void onClick(View v) {
		listener.apiListener.activity.postManager.a("@me");
	}

}

/*
 * Builds and shows a separate AlertDialog for an error state, while the Dialog itself is never
 * displayed. The constructor sets the state to 1, so show() produces the "cannot update position"
 * alert unless the activity is finishing.
 */
package apps.android.dita.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import apps.android.dita.R;

public class DitaErrorDialog extends Dialog {
	private Activity activity;
	// 0: no error, 1: position could not be updated, 3: connection lost
	private int errorState;

	public DitaErrorDialog(Context context, Activity activity) {
		super(context);
		this.errorState = 1;
		this.activity = activity;
	}
	
	/**
	 * After detach the activity is null, so show() must not be called again because it reads
	 * activity.isFinishing().
	 */
	public final void detach() {
		dismiss();
		this.activity = null;
	}
	
	@Override
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		
		// State 0 returns before anything is shown, and states 1 and 3 each pick a title and
		// message with a single OK button that only closes the alert.
		switch(errorState) {
			case 0:
				return;
				
			case 1:
				builder.setTitle(R.string.cant_update_position_title) 
					.setMessage(R.string.cant_update_position_str)
					.setPositiveButton(R.string.ok, null);
			break;
			
			case 3:
				builder.setTitle(R.string.connection_lost_title) 
					.setMessage(R.string.connection_lost_str)
					.setPositiveButton(R.string.ok, null);				
			break;

			default:
			break;
		}
		    
		// The alert is skipped while the activity is finishing, because a window cannot be
		// attached to it.
		if(!activity.isFinishing()) {
			builder.create();
			builder.show();
		}
	}
}

package apps.android.dita.activity;

import android.app.Dialog;
import android.content.Context;

import apps.android.dita.R;

/**
 * Progress dialog in R.style.ProgressDialog with the dita_progress layout.
 */
public class CampaignSendActivity$CustomProgressDialog extends Dialog {
	final CampaignSendActivity activity;

	public CampaignSendActivity$CustomProgressDialog(CampaignSendActivity activity, Context context) {
		super(context, R.style.ProgressDialog);
		this.activity = activity;
		setContentView(R.layout.dita_progress);
	}
}

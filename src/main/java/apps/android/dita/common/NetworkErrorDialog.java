/*
 * Shows a network error alert whose only button hands the stored pattern number to the screen's
 * dialogButtonClicked, so each screen decides what happens next.
 */
package apps.android.dita.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import apps.android.dita.R;
import apps.android.dita.activity.DitaCommonActivity;

/**
 * 通信できないことを知らせるダイアログ。OKで画面のonDialogButtonClickへパターンを渡す
 */
public class NetworkErrorDialog {
	private final Context context;
	private final int pattern;
	private final DitaCommonActivity activity;

	/**
	 * @param pattern 画面が決める処理の番号(1:画面を閉じる 3:トップ画面へ など)
	 */
	public NetworkErrorDialog(Context context, int pattern, DitaCommonActivity activity) {
		this.context = context;
		this.pattern = pattern;
		this.activity = activity;
	}

	public void show() {
		// Not cancelable, so Back cannot dismiss the alert without the screen's handler running.
		new AlertDialog.Builder(context)
				.setTitle(R.string.network_error_title)
				.setMessage(R.string.network_error_message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs on the UI thread after the user taps OK.
						activity.dialogButtonClicked(pattern);
					}
				})
				.show();
	}
}

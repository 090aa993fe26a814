/*
 * A full-screen dialog that shows only a centred ProgressBar on a plain FrameLayout, and that the
 * user cannot cancel.
 */
package apps.android.dita.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 最初の読み込みが終わるまで画面全体を覆うローディング画面
 */
public class CoverDialog extends Dialog {
	public CoverDialog(Activity activity) {
		// The fullscreen, no-title theme makes the dialog cover the whole screen, status bar
		// included.
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		FrameLayout cover = new FrameLayout(activity);
		cover.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(cover);
		// Back and outside touches cannot dismiss it, so the caller must call dismiss.
		setCancelable(false);
	}
}

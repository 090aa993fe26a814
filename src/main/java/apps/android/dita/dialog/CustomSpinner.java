/*
 * A dialog that shows a caller-supplied layout resource with no title and a transparent window
 * background, and that the user cannot cancel.
 */
package apps.android.dita.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * 読み込み中のぐるぐる。指定のレイアウトを枠なしで表示する
 */
public class CustomSpinner extends Dialog {
	public CustomSpinner(Context context, int layout) {
		super(context);
		// Must come before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(layout);
		setCancelable(false);
	}
}

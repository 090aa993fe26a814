/*
 * A dialog using a transparent full-screen theme whose window wraps its content horizontally and
 * fills the parent vertically.
 */
package apps.android.common.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import apps.android.dita.R;

public class FramelessDialog extends Dialog {

    public FramelessDialog(Context context) {
        //テーマ指定(枠なし)
        super(context, R.style.TransparentFullScreenTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //画面サイズ
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}

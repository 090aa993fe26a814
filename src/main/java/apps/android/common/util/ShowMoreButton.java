package apps.android.common.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

class ShowMoreButton extends Button {

    public ShowMoreButton(ShareMenuView shareMenuView, Context context, View view, android.view.View.OnClickListener onClickListener)
    {
        super(context);
        menuView = shareMenuView;
        // -2 is WRAP_CONTENT, and the height of 20 layoutMargin is 40 dp. Text colour -1 is white
        // and gravity 17 is CENTER.
        setLayoutParams(new RelativeLayout.LayoutParams(-2, 20 * shareMenuView.layoutMargin));
        setBackgroundResource(R.drawable.btn_orange);
        setText(R.string.show_more);
        setTextColor(-1);
        setGravity(17);
        setOnClickListener(onClickListener);
    }

    final ShareMenuView menuView;
}

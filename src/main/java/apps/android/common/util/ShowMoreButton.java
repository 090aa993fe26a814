/*
 * Builds the orange "show more" button with centred white text for the share menu. Its height
 * comes from the menu's layoutMargin, and a press runs the click listener it is given.
 */
package apps.android.common.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

class ShowMoreButton extends Button {

    public ShowMoreButton(ShareMenuView shareMenuView, Context context, View view, android.view.View.OnClickListener onClickListener)
    {
        super(context);
        menuView = shareMenuView;
        // The height of 20 layoutMargin is 40 dp.
        setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 20 * shareMenuView.layoutMargin));
        setBackgroundResource(R.drawable.btn_orange);
        setText(R.string.show_more);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setOnClickListener(onClickListener);
    }

    final ShareMenuView menuView;
}

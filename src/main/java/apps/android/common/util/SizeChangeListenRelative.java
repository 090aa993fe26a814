/*
 * RelativeLayout that reports each size change, and any manual trigger, to one listener without
 * passing the sizes.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * @class SizeChangeListenRelative
 * @brief サイズ変化を監視できるようにした RelativeLayout
 */
public class SizeChangeListenRelative extends RelativeLayout {

    private SizeChangedListener sizeChangedEventListener = null;

    public SizeChangeListenRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public SizeChangeListenRelative(Context context) {
        super(context);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With no listener set, a size change does nothing here.
        if( sizeChangedEventListener != null ) {
            sizeChangedEventListener.onSizeChanged();
        }
    }
    
    public void setSizeChangedListener( SizeChangedListener listener ) {
        sizeChangedEventListener = listener;
        return;
    }

    public void doSizeChanged() {
        // Lets callers fire the listener on demand; the -1 values never reach it.
        onSizeChanged(-1, -1, -1, -1);
    }
}

/*
 * A plain Button that stores one flag telling whether a serial stamp may be rotated.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * @class DLContentsButton
 * @brief シリアルスタンプ回転可否のフラグを持つボタン
 */
public class DLContentsButton extends Button {

    /**
     * False until the setter is called.
     */
    private boolean serialStampRotateEnabled;
    
    public DLContentsButton(Context context) {
        super(context);
    }
    
    
    public DLContentsButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public boolean getSerialStampRotateEnabled() {
        return serialStampRotateEnabled;
    }

    public void setSerialStampRotateEnabled(boolean serialStampRotateEnabled) {
        this.serialStampRotateEnabled = serialStampRotateEnabled;
    }

}

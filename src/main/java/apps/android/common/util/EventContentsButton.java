/*
 * An ImageButton that carries one StampInfoBean, set and read by callers, so whoever handles a
 * click can get the stamp data bound to that button.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import apps.android.dita.bean.StampInfoBean;

/**
 * スタンプ情報を持つボタンクラス.
 */
public class EventContentsButton extends ImageButton {
	/**
	 * Null until setStampInfoBean is called.
	 */
	private StampInfoBean stampInfoBean;

	
	public EventContentsButton(Context context) {
		super(context);
	}
	
	public EventContentsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StampInfoBean getStampInfoBean() {
		return stampInfoBean;
	}
	
	public void setStampInfoBean(StampInfoBean stampInfoBean) {
		this.stampInfoBean = stampInfoBean;
	}
}

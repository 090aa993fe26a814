/*
 * An ImageButton that carries one StampHistoryBean, so whoever handles its click can get the
 * history entry bound to it.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import apps.android.dita.bean.StampHistoryBean;

/**
 * スタンプ履歴情報を持つボタンクラス.
 */
public class HistoryContentsButton extends ImageButton {
	/**
	 * Stays null until setStampHistoryBean assigns it, so the getter returns null before then.
	 */
	private StampHistoryBean stampHistoryBean;
	
	
	public HistoryContentsButton(Context context) {
		super(context);
	}
	
	public HistoryContentsButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public StampHistoryBean getStampHistoryBean() {
		return stampHistoryBean;
	}
	
	public void setStampHistoryBean(StampHistoryBean stampHistoryBean) {
		this.stampHistoryBean = stampHistoryBean;
	}
}

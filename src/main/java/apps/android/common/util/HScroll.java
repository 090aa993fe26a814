/*
 * Horizontal scroll view that ignores touch and moves only through slowScrollTo. That method
 * derives a per-axis speed from a velocity and hands distances, targets and speeds to a new
 * HScrollAnimator, which it starts. While nowMoving is set, calls start no further animator.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HScroll extends HorizontalScrollView {

    // スクロール終了時に呼ばれるリスナ
    ScrollAnimationEndListener listener;

    private static final int SLOW_TIME = 500;
    private static final int PREFIX_DEFAULT = 6;
    private static final int MAX_SPEED = 30;
	private static final int INTERVAL = 10;

	int cnt = 0;
    boolean isCanceled;
	boolean nowMoving;

	public HScroll(Context context, AttributeSet attrs) {
	    
		super(context, attrs);
	}

	public HScroll(Context context) {
	    
		super(context);
	}
	
	/*
	 * タッチによるスクロールは行わない
	 */
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Since super is not called, touches never scroll this view; false leaves them unhandled.
		return false;
	}
		
    public void setHScrollAnimationEndEventListener(ScrollAnimationEndListener l) {
        listener = l;
    }

	/**
	 * ゆっくり(あるいは早く)スクロールするメソッド
	 * 
	 * @param x 移動先X
	 * @param y 移動先Y
	 * @param xVelocity X方向のスクロールスピード
	 * @param yVelocity Y方向のスクロールスピード
	 */
	public void slowScrollTo(int x, int y, float xVelocity, float yVelocity) {
	    cnt = 0;

		// 移動量を計算
	    int dx = x - getScrollX();
		int dy = y - getScrollY();
		
		// Speed is (|int velocity| + 1) × 6 capped at 30, e.g. 2.7 gives 18, -3.2 gives 24 and 5
		// gives 30; the cast truncates before the absolute value.
		int sx = (Math.abs((int)xVelocity)+1) * PREFIX_DEFAULT  <= MAX_SPEED ? (Math.abs((int)xVelocity)+1) * PREFIX_DEFAULT : MAX_SPEED;
		int sy = (Math.abs((int)yVelocity)+1) * PREFIX_DEFAULT  <= MAX_SPEED ? (Math.abs((int)yVelocity)+1) * PREFIX_DEFAULT : MAX_SPEED;
		
		if( !nowMoving ) {
	        new HScrollAnimator( this, dx, x, sx, sy, dy, y ).start();
	        nowMoving = true;
                }
		
	}

}

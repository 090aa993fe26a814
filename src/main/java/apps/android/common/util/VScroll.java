/*
 * Scrolls only on command: touch input is ignored, and slowScrollTo turns a target position and
 * two velocities into distances and per-step speeds that it hands to a VScrollAnimator, while
 * nowMoving keeps a second animator from starting.
 */
package apps.android.common.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VScroll extends ScrollView {

	ScrollAnimationEndListener listener;

	private static final int PREFIX_DEFAULT = 6;
	private static final int MAX_SPEED = 30;
	private static final int INTERVAL = 10;
	private static final int SLOW_TIME = 500;

	int cnt = 0;
	boolean nowMoving;
	boolean isCanceled;

	public VScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VScroll(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}

	public void setHScrollAnimationEndEventListener(ScrollAnimationEndListener l) {
		listener = l;
	}

	public void slowScrollTo(int xpos, int ypos, float xVelocity, float yVelocity) {
		cnt = 0;
		int dx = xpos - this.getScrollX();
		int dy = ypos - this.getScrollY();
		int xVelocityPos = (int) xVelocity;
		int yVelocityPos = (int) yVelocity;
		int sx;
		int sy;
		// Each axis speed is (|truncated velocity| + 1) × 6, capped at 30: a velocity of 2.7 gives
		// (2+1)×6 = 18, while 5 gives 36 and so 30.
		if ((Math.abs(xVelocityPos) + 1) * PREFIX_DEFAULT <= MAX_SPEED) {
			sx = (Math.abs(xVelocityPos) + 1) * PREFIX_DEFAULT;
		} else {
			sx = MAX_SPEED;
		}
		if ((Math.abs(yVelocityPos) + 1) * PREFIX_DEFAULT <= MAX_SPEED) {
			sy = (Math.abs(yVelocityPos) + 1) * PREFIX_DEFAULT;
		} else {
			sy = MAX_SPEED;
		}

		// While nowMoving is true, a call only recomputes values and starts nothing.
		if (!nowMoving) {
			new VScrollAnimator(this, dy, ypos, sy, sx, dx, xpos).start();
			nowMoving = true;
		}
	}
}

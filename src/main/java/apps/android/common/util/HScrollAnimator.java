/*
 * Moves a view in fixed steps toward a target scroll position from a background thread. Each
 * scrollTo is posted to the main thread, with 10 ms between steps. The remaining distances count
 * down to zero. The view is then snapped to the target, and end() treats it as an HScroll, clears
 * its moving flag and notifies its listener.
 */
package apps.android.common.util;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * HScrollを移動先まで少しずつスクロールさせるスレッド。10ミリ秒ごとにUIスレッドで移動し、
 * 着いたら移動中フラグを下ろしてリスナを呼ぶ(end)。
 */
class HScrollAnimator extends Thread {
	private static final int INTERVAL = 10;

	final View view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int restX;
	private final int targetX;
	private final int stepX;
	private final int stepY;
	private int restY;
	private final int targetY;

	/**
	 * @param view 動かすビュー
	 * @param dx X方向の残り移動量
	 * @param x 移動先X
	 * @param sx X方向の1回の移動量
	 * @param sy Y方向の1回の移動量
	 * @param dy Y方向の残り移動量
	 * @param y 移動先Y
	 */
	HScrollAnimator(HScroll view, int dx, int x, int sx, int sy, int dy, int y) {
		this((View) view, dx, x, sx, sy, dy, y);
	}

	HScrollAnimator(View view, int dx, int x, int sx, int sy, int dy, int y) {
		this.view = view;
		this.restX = dx;
		this.targetX = x;
		this.stepX = sx;
		this.stepY = sy;
		this.restY = dy;
		this.targetY = y;
	}

	@Override
	public void run() {
		while (restX != 0 || restY != 0) {
			// Each step shrinks the remainder toward zero by at most stepX without overshooting;
			// with restX = 25 and stepX = 10 it goes 15, 5, 0.
			restX -= Integer.signum(restX) * Math.min(stepX, Math.abs(restX));
			restY -= Integer.signum(restY) * Math.min(stepY, Math.abs(restY));
			// The position is the target minus what remains, so targetX = 100 with restX = 15
			// scrolls to 85.
			final int x = targetX - restX;
			final int y = targetY - restY;
			handler.post(new Runnable() {
				public void run() {
					view.scrollTo(x, y);
				}
			});
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				// An interrupt stops the stepping but still falls through to the final snap and
				// end().
				break;
			}
		}
		handler.post(new Runnable() {
			public void run() {
				view.scrollTo(targetX, targetY);
				end();
			}
		});
	}

	/** 移動の終わり: 移動中フラグを下ろしてリスナを呼ぶ */
	void end() {
		HScroll scroll = (HScroll) view;
		scroll.nowMoving = false;
		if (scroll.listener != null) {
			scroll.listener.onScrollAnimationEnd();
		}
	}
}

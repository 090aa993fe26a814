package apps.android.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * VScrollを移動先まで少しずつスクロールさせるスレッド(ScrollAnimator2の縦向き)。10ミリ秒ごとに
 * UIスレッドで移動し、着いたら移動中フラグを下ろしてリスナを呼ぶ。
 */
class ScrollAnimator extends Thread {
	private static final int INTERVAL = 10;

	private final VScroll view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int restY;
	private final int targetY;
	private final int stepY;
	private final int stepX;
	private int restX;
	private final int targetX;

	/**
	 * @param view 動かすビュー
	 * @param dy Y方向の残り移動量
	 * @param y 移動先Y
	 * @param sy Y方向の1回の移動量
	 * @param sx X方向の1回の移動量
	 * @param dx X方向の残り移動量
	 * @param x 移動先X
	 */
	ScrollAnimator(VScroll view, int dy, int y, int sy, int sx, int dx, int x) {
		this.view = view;
		this.restY = dy;
		this.targetY = y;
		this.stepY = sy;
		this.stepX = sx;
		this.restX = dx;
		this.targetX = x;
	}

	@Override
	public void run() {
		while (restX != 0 || restY != 0) {
			restX -= Integer.signum(restX) * Math.min(stepX, Math.abs(restX));
			restY -= Integer.signum(restY) * Math.min(stepY, Math.abs(restY));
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
				break;
			}
		}
		handler.post(new Runnable() {
			public void run() {
				view.scrollTo(targetX, targetY);
				view.nowMoving = false;
				if (view.listener != null) {
					view.listener.onScrollAnimationEnd();
				}
			}
		});
	}
}

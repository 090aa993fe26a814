package apps.android.common.util;

/**
 * VScrollを移動先まで少しずつスクロールさせるスレッド(HScrollAnimatorの縦向き)。
 */
class VScrollAnimator extends HScrollAnimator {

	/**
	 * @param view 動かすビュー
	 * @param dy Y方向の残り移動量
	 * @param y 移動先Y
	 * @param sy Y方向の1回の移動量
	 * @param sx X方向の1回の移動量
	 * @param dx X方向の残り移動量
	 * @param x 移動先X
	 */
	VScrollAnimator(VScroll view, int dy, int y, int sy, int sx, int dx, int x) {
		super(view, dx, x, sx, sy, dy, y);
	}

	@Override
	void end() {
		VScroll scroll = (VScroll) view;
		scroll.nowMoving = false;
		if (scroll.listener != null) {
			scroll.listener.onScrollAnimationEnd();
		}
	}
}

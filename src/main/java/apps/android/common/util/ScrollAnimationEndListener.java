package apps.android.common.util;

/**
 * HScroll/VScrollのゆっくりスクロールが終わったときに呼ばれるリスナ
 */
public interface ScrollAnimationEndListener {
	/** 移動先に着いたとき、UIスレッドで呼ばれる */
	void onScrollAnimationEnd();
}

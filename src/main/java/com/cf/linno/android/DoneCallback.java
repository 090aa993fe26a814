package com.cf.linno.android;

/**
 * Linnoの登録ページが登録を終えたときに呼ばれる
 */
public interface DoneCallback {
	void onDone();
}

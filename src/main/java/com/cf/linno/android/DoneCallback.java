/*
 * A single-method callback, invoked once Linno registration in the dialog has finished.
 */
package com.cf.linno.android;

/**
 * Linnoの登録画面(LinnoDialog)で登録が終わったときに呼ばれる
 */
public interface DoneCallback {
	void onDone();
}

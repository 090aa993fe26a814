/*
 * An AsyncTask that runs FontCatalog.load off the main thread and returns its boolean result.
 * There is no onPostExecute, so nothing here acts on that result.
 */
package apps.android.dita.task;

import android.content.Context;
import android.os.AsyncTask;

import apps.android.common.util.FontCatalog;

/**
 * 日本語フォントの一覧をバックグラウンドで読み込む
 */
public class LoadDataTask extends AsyncTask<Object, Void, Boolean> {
	private final Context context;

	public LoadDataTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		return Boolean.valueOf(FontCatalog.load(context));
	}
}

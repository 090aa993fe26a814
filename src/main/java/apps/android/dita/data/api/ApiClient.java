/*
 * Holds only the application context, not the screen passed in.
 */
package apps.android.dita.data.api;

import android.content.Context;

/**
 * アプリのサーバーAPIの窓口。画面ごとに作り、アプリのContextを持つ
 */
public class ApiClient {
	private final Context context;

	public ApiClient(Context context) {
		this.context = context.getApplicationContext();
	}
}

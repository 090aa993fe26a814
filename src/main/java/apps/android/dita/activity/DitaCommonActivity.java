/*
 * Base activity for the app's screens. onCreate initialises the Linno singleton with the
 * application context, creates the session holder and caches the screen width, height and density,
 * so subclasses must call super.onCreate before using them. It also records the request code of
 * every activity it starts and clears drawables from view trees. Installed-package checks and
 * download requests go through it, and dialog button presses reach overridable hooks. Any message
 * sent to errorHandler shows a network error dialog.
 */
package apps.android.dita.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cf.linno.android.Linno;

import apps.android.dita.data.ConfigDao;

import java.util.List;

/**
 * 各画面の基底クラス。Linno、セッション、画面サイズとビュー解放を共通で持つ。
 */
public class DitaCommonActivity extends FragmentActivity {
	/** trueのとき次に表示されるトップ画面を終了する */
	static boolean finishRequested = false;
	/** 直前に発行したリクエストコード */
	static int lastRequestCode = 0;

	/** Linnoプラットフォーム */
	protected Linno linno;
	/** ログインユーザーのセッション */
	protected SessionHolder sessionHolder;

	/**
	 * Pixel size of the display, read in onCreate; zero until then.
	 */
	protected int screenWidth;
	protected int screenHeight;
	/**
	 * Display scale factor; for example, 2.0 means one dp is two pixels.
	 */
	protected float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		linno = Linno.getInstance();
		linno.init(getApplicationContext());
		sessionHolder = new SessionHolder(getApplicationContext());
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
	}

	@Override
	public void startActivityForResult(android.content.Intent intent, int requestCode) {
		// Saved in the shared static before starting, so it always holds the latest request code
		// from any screen.
		lastRequestCode = requestCode;
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * ビュー以下の画像とリスナーを解放する
	 * @param view 解放するビュー。nullのときは何もしない
	 */
	protected void releaseViews(View view) {
		if (view == null) {
			return;
		}
		view.setBackgroundDrawable(null);
		if (view instanceof ImageView) {
			((ImageView) view).setImageDrawable(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Children are cleared depth first, before the group itself is emptied.
			for (int i = 0; i < group.getChildCount(); i++) {
				releaseViews(group.getChildAt(i));
			}
			// AdapterView throws on removeAllViews, so its children stay attached and only have
			// their drawables cleared.
			if (!(view instanceof android.widget.AdapterView)) {
				group.removeAllViews();
			}
		}
	}

	/**
	 * 指定パッケージのアプリがインストールされているか
	 */
	protected boolean isAppInstalled(String packageName) {
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package, and that
			// exception is the not-installed answer.
			getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * ファイルのダウンロードをLinnoへ依頼する
	 * @return true:ダウンロード開始 false:開始しなかった
	 */
	protected boolean requestDownload(com.cf.linno.android.o controller, List files, Object extra) {
		// A null controller, or a null or empty list, returns false without calling the
		// controller.
		if (controller == null || files == null || files.isEmpty()) {
			return false;
		}
		// Otherwise the controller call's own result is returned.
		return controller.a(files, extra);
	}

	/** ダイアログのボタン押下時。パターンごとの処理は各画面で行う */
	protected void onDialogButtonClick(int pattern) {
	}

	/** お知らせダイアログの結果。処理は各画面で行う */
	protected void handleNoticeResult(int retryCode) {
	}

	/** 画面から使うデータの窓口 */
	protected apps.android.dita.data.DataManager dataManager = new apps.android.dita.data.DataManager(this);
	/** コミュニティのセッション */
	protected com.cf.linno.android.CacheRecord communityManager = com.cf.linno.android.CacheRecord.getInstance();

	/** 通信エラーを知らせる */
	protected android.os.Handler errorHandler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every message, whatever its what value, shows the same error dialog; nothing is
			// shown once the activity is finishing.
			if (!isFinishing()) {
				new android.app.AlertDialog.Builder(DitaCommonActivity.this).setTitle(com.privinex.decopic.R.string.dialog_title_error)
						.setMessage(com.privinex.decopic.R.string.network_error)
						.setPositiveButton(com.privinex.decopic.R.string.dialog_ok, null).show();
			}
		}
	};
	/** アプリのサーバーAPI */
	protected apps.android.dita.data.api.ApiClient apiClient;
	/** 共通ダイアログ(NetworkErrorDialogなど)のボタン押下を画面のonDialogButtonClickへ渡す */
	public void dialogButtonClicked(int pattern) {
		onDialogButtonClick(pattern);
	}
	/** LinnoのページとやりとりするJavaScriptの窓口 */
	protected com.cf.linno.android.LinnoJsBridge jsBridge;

	/** アプリ設定(サーバの集計値)の読み込み */
	protected ConfigDao configDao = new ConfigDao(this);
}

package com.cf.linno.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.privinex.decopic.R;

import apps.android.common.util.ExceptionUtil;
import apps.android.common.util.FileUtil;
import apps.android.dita.dialog.CoverDialog;
import apps.android.dita.dialog.CustomSpinner;
import apps.android.dita.data.dao.MagazineDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * コミュニティ画面を表示するWebView
 *
 */
public class LinnoCommunityWebViewClient extends WebView {
	/** デバッグフラグ */
	private static final boolean DEBUG_ON = false;

	/** コンソールに表示するタグ */
	private static final String TAG = "LinnoCommunityWebViewClient";

	/** 戻るボタンを押された場合のリスナー */
	public static final int LISTENER_BROWSER_BUTTON = 1;
	/** 1トランザクションが終了した場合のリスナー */
	public static final int LISTENER_FINALIZE_BUTTON = 2;
	/** ローディング画面を表示させる直前のリスナー */
	public static final int LISTENER_START_LOAD = 3;
	/** 一番最初の起動時のローディングバーを消す直前のリスナー */
	public static final int LISTENER_INIT_LOAD = 4;

	/** ファイルダウンロード終了校正の場合(HEAD回路) */
	private static final int END_GET_HEAD = 1;
	/** ファイルダウンロード終了校正の場合(GET回路) */
	private static final int END_GET_GET = 2;
	/** 例外処理により終了 */
	private static final int END_EXCEPTION = 3;

	/** ヘッダ取得が成功した場合(HEAD回路) */
	private static final int SUCCESS_GET_HEAD = 1;
	/** ヘッダ取得が成功した場合(GET回路) */
	private static final int SUCCESS_GET_GET = 1;
	/** ステータス異常系 */
	private static final int ERR_STATUS = -1;
	/** 更新日取得失敗 */
	private static final int ERR_GET_MODDATE = -2;
	/** 例外発生 */
	private static final int ERR_EXCEPTION = -3;
	/** レスポンス取得失敗 */
	private static final int ERR_GET_RESPONSE = -4;

	/** 最新ページ（一番最初に表示する画面のファイル名） */
	public static final String START_URL = "popular.html";

	/** フッターなしのページ */
	public static final String NO_FOOTER_PAGE_URL = "pickup-user.html";
	/**
	 * Page that loadLocalDefaultHtml never records in mLastUrl or mNextLastUrl.
	 */
	public static final String EXCLURE_SAVE_LAST_URL = "upload.html";

	/** タイプ：HTML */
	private static final int TYPE_HTML = 1;
	/** タイプ：CSS */
	private static final int TYPE_CSS = 2;
	/** タイプ：Javascript */
	private static final int TYPE_JS = 3;

	/** キャッシュファイルの拡張子 */
	private static final String mHistExt = ".hist";

	/** モディファイデートの文字列パターン */
	private static final String MODDATE_STR = "last-modified";

	/** コアJSのファイル名 */
	public static final String mCoreJsLibraryName = "oauth_hdl.js";

	/** 通知用ウィンドウのHTMLファイル */
	private static final String mNotifFileName = "notif_iframe.html";

	/** コアスタイルシートのファイル名 */
	public static final String mCoreCssLibraryName = "core.css";

	/** 連続アクセスの最大数 */
	private static final int MAX_RECURSIVE = 10;

	/** HTMLの画像保存フォルダ名 */
	public static final String mTmpImageStorageName = "img";
	/** 顔画像の保存フォルダ名 */
	public static final String mTmpUserImageStorageName = "user";
	/** 画像投稿時一時保存フォルダ名 */
	public static final String mTmpPostImageStorageName = "tmp";
	/** ライブラリ（JS、CSS）キャッシュの保存フォルダ名 */
	public static final String mTmpIncStorageName = "inc";
	/** アセットのパス */
	public static final String mAssetPath = "file:///android_asset/";

	/** オンライン用コアCSSファイル名 */
	public static final String mCoreCssOnlineLibraryName = "online_core.css";

	/** WEB環境上のコアJSファイルの保存場所 */
	public static final String mWebJsDirName = "javascripts";
	/**
	 * Remote folder under mStaticUrl that holds core.css.
	 */
	public static final String mWebCssDirName = "css";

	/** コミュニティのページ、JS、CSSの置き場所(設定。システムプロパティ magazine.static.url) */
	public static String mStaticUrl = System.getProperty("magazine.static.url", "https://static.platform.apps.photoapp.example/static/magazine");

	/** ウェブキャッシュ保存場所 */
	public static final String mDecopicStoragePath = Environment.getExternalStorageDirectory().getPath() + "/DECOPIC/";
	/** ウェブキャッシュ保存場所 */
	public static final String mTmpStoragePath = mDecopicStoragePath + ".cache/";

	/**
	 * Bridge exposed to page scripts as nativeback; replaced on each runInitRoutine.
	 */
	private JsBridge mBridge;

	/** 全体の進捗ローディングバー */
	private CustomSpinner mCustomSpinner;

	/**
	 * Record that updateFileStatus fills with the current JS and CSS file names and date suffixes.
	 */
	private CacheRecord mLinno;
	/**
	 * Page URL checked after the core CSS step; set by run.
	 */
	private String mStartUrl;
	public String mLangCode = "en";
	/**
	 * Bare file name, without query, of the last page shown from cache; see loadLocalDefaultHtml.
	 */
	private String mLastUrl = "";
	private String mNextLastUrl = "";
	private MagazineDao mMagazineDao;
	private CoverDialog mCoverDialog;
	private SharedPreferences mSp;
	private SharedPreferences.Editor mEditor;
	/**
	 * Counts updateFileStatus calls since the last .hist hit; compared against MAX_RECURSIVE.
	 */
	private int mCurrentRecursiveCount = 0;
	private Activity mCtx;
	/**
	 * Size limits in bytes for the tmp and user folders, checked in checkPostedStorage.
	 */
	private long mMaxPostedSize = 100000000;
	private long mMaxFaceSize = 100000000;
	/** 初期化後の一番最初のロードかどうかのフラグ */
	private boolean mIsInitRoutine = false;

	/**
	 * 同期イベント
	 */
	Handler handler = new Handler() {
		// Routes a finished request by msg.what and the Bundle's status. On success it goes to
		// updateFileStatus after a HEAD, or saves the body first after a GET. On a listed failure,
		// JS and CSS go to executeLibCacheHandleOnError so an older cached library can still be
		// used, while HTML goes to loadDefaultFromException. Handler() with no looper binds to the
		// looper of the thread that builds the view, so these calls run there.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case END_GET_HEAD:
				Log.e("SDK", "status=" + msg.getData().getInt("status"));
				// SUCCESS_GET_HEAD and SUCCESS_GET_GET are both 1, so status 1 is the success case
				// for either circuit; any status not listed falls to default and takes the HTML
				// fallback.
				switch (msg.getData().getInt("status")) {
				case ERR_STATUS:
				case ERR_EXCEPTION:
				case ERR_GET_MODDATE:
					if (msg.getData().getInt("file_type") == TYPE_JS || msg.getData().getInt("file_type") == TYPE_CSS) {
						executeLibCacheHandleOnError(msg);
					} else {
						loadDefaultFromException(msg.getData().getString("target_url"));
					}
					break;
				// A successful HEAD only supplies mod_date; updateFileStatus then decides whether
				// a GET is still needed.
				case SUCCESS_GET_HEAD:
					updateFileStatus(msg.getData().getString("mod_date"), msg.getData().getString("target_url"),
							msg.getData().getInt("file_type"));
					break;
				default:
					loadDefaultFromException(msg.getData().getString("target_url"));
					break;
				}
				break;
			case END_GET_GET:
				switch (msg.getData().getInt("status")) {
				case ERR_STATUS:
				case ERR_EXCEPTION:
				case ERR_GET_RESPONSE:
					if (msg.getData().getInt("file_type") == TYPE_JS || msg.getData().getInt("file_type") == TYPE_CSS) {
						executeLibCacheHandleOnError(msg);
					} else {
						loadDefaultFromException(msg.getData().getString("target_url"));
					}
					break;
				case SUCCESS_GET_GET:
					Log.e("SDK", "Method=Hander GET");
					// Order matters: the .hist marker is written only after the body is saved, so
					// the following updateFileStatus finds that marker and advances the chain
					// instead of fetching again.
					if (saveCacheFile(msg.getData().getString("response"), msg.getData().getString("save_filepath"),
							msg.getData().getString("target_url"), msg.getData().getInt("file_type"))) {
						// ヒストリーファイルの保存（モディファイデート付き命名規則）
						saveHistFile(msg.getData().getString("save_filepath") + "-" + getDateSuffix(msg.getData().getString("mod_date"))
								+ mHistExt);
						// ファイル状態の更新
						updateFileStatus(msg.getData().getString("mod_date"), msg.getData().getString("target_url"),
								msg.getData().getInt("file_type"));
					} else {
						// If writing the cache fails, no marker is written and the page is loaded
						// from whatever older copy exists.
						loadDefaultFromException(msg.getData().getString("target_url"));
					}
					break;
				default:
					loadDefaultFromException(msg.getData().getString("target_url"));
					break;
				}
				break;
			// END_EXCEPTION carries no status; only the file type picks the fallback.
			case END_EXCEPTION:
				if (msg.getData().getInt("file_type") == TYPE_JS || msg.getData().getInt("file_type") == TYPE_CSS) {
					executeLibCacheHandleOnError(msg);
				} else {
					loadDefaultFromException(msg.getData().getString("target_url"));
				}
				break;
			default:
				// Unknown message codes are treated like a failed HTML load of target_url.
				loadDefaultFromException(msg.getData().getString("target_url"));
				break;
			}
		}
	};

	/**
	 * Standard view constructors; nothing else is usable until run is called.
	 */
	public LinnoCommunityWebViewClient(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinnoCommunityWebViewClient(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinnoCommunityWebViewClient(Context context) {
		this(context, null);
	}

	/**
	 * 
	 * @param linnoCommunityActivity
	 * @param startUrl
	 * @param linno
	 * @param langCode
	 * @param initRoutine
	 */
	public boolean run(Activity linnoCommunityActivity, String startUrl, CacheRecord linno, String langCode, boolean initRoutine) {
		// Stores the context, record, start page and language, builds the spinner, cover dialog
		// and DAO, then starts the chain. mCoverDialog must exist before runInitRoutine, because
		// showCover does not check it for null.
		mLinno = linno;
		mCtx = linnoCommunityActivity;

		// スタートURL設定
		mStartUrl = startUrl;

		// 言語コード設定
		mLangCode = langCode;

		// ローディングダイアログ生成
		mCustomSpinner = new CustomSpinner(super.getContext(), R.layout.magazine_loading_dialog);

		// キャッシュクリア
		clearCache(true);
		// clearCache(true) above empties the WebView's own cache, including disk files; pages come
		// from the app's file cache instead.
		mIsInitRoutine = initRoutine;

		// DAO設定
		mMagazineDao = new MagazineDao(mCtx);

		// 初期ローディング画面
		mCoverDialog = new CoverDialog(mCtx);

		// 処理開始
		return runInitRoutine();
	}

	/**
	 * Can be called again on its own to restart loading. With mIsInitRoutine set, it also clears
	 * mLastUrl and makes sure the storage root and its four subfolders exist, showing fatal.html
	 * and returning false if they cannot be made. Otherwise it returns true; later failures
	 * surface asynchronously through handler.
	 */
	public boolean runInitRoutine() {
		boolean ret = true;

		// 最初のロードの場合
		if (mIsInitRoutine) {
			mLastUrl = "";
			if (!checkAndCreateDir(mDecopicStoragePath)) {
				loadFatalHtml();
				return false;
			}
			if (!checkCacheStorage(mTmpStoragePath)) {
				loadFatalHtml();
				return false;
			}
		}

		// ローディング画面を表示する
		showCover();

		// 一時フォルダのサイズ確認
		checkPostedStorage();

		// ブリッジ設定
		mBridge = new JsBridge(mCtx, mLinno);
		// Each call registers a new JsBridge under the name nativeback for pages loaded after this
		// point.
		super.addJavascriptInterface(mBridge, "nativeback");

		// Bridgeに親となるWebView自身を設定
		mBridge.setWebView(this);

		// 静的画像のキャッシュ有無を確認する
		File dir = new File(mTmpStoragePath + mTmpImageStorageName);
		int count = FileUtil.countFiles(dir);
		Log.e("SDK", "static file count=" + count);
		// 1 when at least one file is already cached under img, -1 when the count is zero or less.
		mBridge.mIsStaticCached = count > 0 ? 1 : -1;

		// The checkversion preferences map each file name (with query) to the time it was last
		// checked. They must be opened before beginWebTransaction, because needUpdate reads and
		// writes them.
		mSp = mCtx.getSharedPreferences("checkversion", Context.MODE_PRIVATE);
		mEditor = mSp.edit();

		// トランザクション開始
		this.beginWebTransaction(mStaticUrl + "/" + mWebJsDirName + "/"
				+ mCoreJsLibraryName);
		return ret;
	}

	/**
	 * ローカルの一時保存領域の画像のサイズを確認
	 */
	private boolean checkPostedStorage() {
		// Empties tmp or user when its total size is strictly above mMaxPostedSize or mMaxFaceSize
		// (100000000 bytes unless the setters ran first). For example, 100000001 bytes clears the
		// folder and exactly 100000000 keeps it. Any exception is logged and reported as false, a
		// result runInitRoutine ignores.
		boolean ret = true;
		try {
			File postedDir = new File(mTmpStoragePath + mTmpPostImageStorageName);
			long postedSize = FileUtil.sizeOf(postedDir);
			Log.e("SDK-CHECK", Long.toString(postedSize));
			if (postedSize > mMaxPostedSize) {
				FileUtil.deleteContents(postedDir);
				Log.e("SDK-CHECK", "投稿画像ディレクトリの容量が制限を超えたのでファイル削除");
			}

			File faceDir = new File(mTmpStoragePath + mTmpUserImageStorageName);
			long faceSize = FileUtil.sizeOf(faceDir);
			Log.e("SDK-CHECK", Long.toString(faceSize));
			if (faceSize > mMaxFaceSize) {
				FileUtil.deleteContents(faceDir);
				Log.e("SDK-CHECK", "顔画像画像ディレクトリの容量が制限を超えたのでファイル削除");
			}
		} catch (Exception e) {
			Log.e(TAG, "SDK-ERROR:checkPostedStorage:" + ExceptionUtil.stackTraceToString(e));
			ret = false;
		}
		return ret;
	}

	/**
	 * ディレクトリの存在確認
	 * 
	 * @param path
	 */
	private boolean checkAndCreateDir(String path) {
		// Returns true when the path already exists or mkdirs created it; a path that exists as a
		// plain file also counts as existing.
		boolean ret = true;

		File theDir = new File(path);
		if (!theDir.exists()) {
			boolean result = theDir.mkdirs();
			if (!result) {
				Log.e("SDK", "ディレクトリ生成失敗:" + path);
				ret = false;
			} else {
				Log.e("SDK", "ディレクトリ生成成功:" + path);
			}
		} else {
			Log.e("SDK", "ディレクトリがある:" + path);
		}
		return ret;
	}

	/**
	 * ファイル名を設定して表示する
	 * 
	 * @param filename
	 */
	public void loadOtherUrl(String filename) {
		// Goes through the same update check as every page, so the file may be served from cache
		// or refetched.
		checkCache(filename, TYPE_HTML);
	}

	/**
	 * 
	 * @param size
	 */
	public void setMaxPostedAmount(long size) {
		// Must be set before runInitRoutine for checkPostedStorage to use it.
		mMaxPostedSize = size;
	}

	/**
	 * 
	 * @param size
	 */
	public void setMaxFaceAmount(long size) {
		mMaxFaceSize = size;
	}

	/**
	 * ブリッジを取得
	 */
	public JsBridge getBridge() {
		return mBridge;
	}

	/**
	 * URL遷移
	 * 
	 * @param url
	 */
	public void locationHref(String url) {
		checkCache(url, TYPE_HTML);
	}

	/**
	 * 最後にアクセスしたURLを取得
	 */
	public String getLastAccessUrl() {
		return mLastUrl;
	}
	
	public String getNextLastAccessUrl() {
		// The value mLastUrl held before the most recently recorded page; not taken when that
		// earlier value was empty or the notification page.
		return mNextLastUrl;
	}
	
	/**
	 * JSアクセスの初期化直後のコールかどうかの判定フラグ
	 */
	public boolean isInitRoutine() {
		return mIsInitRoutine;
	}

	/**
	 * 言語コード取得
	 */
	public String getLangCode() {
		return mLangCode;
	}

	/**
	 * スピナー表示
	 */
	public void showSpinner() {
		if (mCustomSpinner != null && !mCustomSpinner.isShowing()) {
			mCustomSpinner.show();
		}
	}

	/**
	 * スピナー非表示
	 */
	public void hiddenSpinner() {
		if (mCustomSpinner != null && mCustomSpinner.isShowing()) {
			mCustomSpinner.dismiss();
		}
	}

	/**
	 * カバー画面を表示する
	 */
	public void showCover() {
		// Assumes run has already created mCoverDialog.
		if (!mCoverDialog.isShowing()) {
			mCoverDialog.show();
		}
	}

	/**
	 * カバー画面を隠す
	 */
	public void hiddenCover() {
		if (mCoverDialog != null && mCoverDialog.isShowing()) {
			mCoverDialog.dismiss();
		}
	}

	/**
	 * 初期 HTMLを読み込む
	 */
	private void loadInitHtml() {
		this.loadLocalHtml(mAssetPath + "init.html");
	}

	/**
	 * エラー画面読み込み
	 */
	public void loadErrorHtml() {
		// エラー画面
		hiddenCover();
		this.loadLocalHtml(mAssetPath + "error.html");
	}

	/**
	 * 致命的なエラー画面読み込み
	 */
	public void loadFatalHtml() {
		// エラー画面
		hiddenCover();
		this.loadLocalHtml(mAssetPath + "fatal.html");
	}

	/**
	 * ユーザ画像キャッシュクリア
	 */
	public boolean clearUserFaceCache() {
		String path = mTmpStoragePath + mTmpUserImageStorageName;
		return FileUtil.clearDirectory(path);
	}

	/**
	 * 投稿画像キャッシュクリア
	 */
	public boolean clearPostImageCache() {
		String path = mTmpStoragePath + mTmpPostImageStorageName;
		return FileUtil.clearDirectory(path);
	}

	/**
	 * インクルードするスクリプトのタグを取得する
	 * 
	 * @param isPopular 最新ページの場合はスタイルシートのタグを含めない
	 */
	private String getIncludeTags(boolean isPopular) {
		// Builds the block that replaces [*include*]. It starts with the cached core stylesheet,
		// left out for the popular page, which gets its stylesheet from [*includecsstag*]. Then
		// come the cached core script and the bundled asset scripts, in the fixed order shown.
		String out = "";

		out += !isPopular ? "<link rel=\"stylesheet\"  href=\"file://" + mTmpStoragePath + mTmpIncStorageName + "/" + mCoreCssLibraryName
				+ "\">\n" : "";
		out += "<script type=\"text/javascript\" src=\"file://" + mTmpStoragePath + mTmpIncStorageName + "/" + mCoreJsLibraryName
				+ "\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "base64.js\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "sha1.js\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "jquery-1.9.0.min.js\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "util.js\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "flipsnap.js\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "jquery.ajaxscroll.js\"></script>\n";
		out += "<script type=\"text/javascript\" src=\"" + mAssetPath + "jquery.bottom-1.0.js\"></script>\n";
		return out;
	}

	/**
	 * Includeするスタイルシートのタグを取得する
	 */
	private String getIncludeCssTag() {
		// Emits an inline script that chooses core.css when the page variable _isStaticCached is
		// truthy and online_core.css otherwise. The Java escapes \\\" produce \" inside the
		// document.write string.
		String out = "";
		out += "<script type=\"text/javascript\">\n";
		out += "if(_isStaticCached){\n";
		out += "debug('キャッシュありのCSSロード')\n";
		out += "document.write('<link rel=\\\"stylesheet\\\"  href=\\\"file://" + mTmpStoragePath + mTmpIncStorageName + "/"
				+ mCoreCssLibraryName + "\\\">');\n";
		out += "}else{\n";
		out += "debug('ウェブから画像取得のCSSロード')\n";
		out += "document.write('<link rel=\\\"stylesheet\\\"  href=\\\"file://" + mTmpStoragePath + mTmpIncStorageName + "/"
				+ mCoreCssOnlineLibraryName + "\\\">');\n";
		out += "}\n";
		out += "</script>\n";
		return out;
	}

	/**
	 * アップデートする必要が有るかどうかをチェック
	 * 
	 * @param url
	 */
	private boolean needUpdate(String url) {
		// Throttles network checks per file name. A stored time of 0 (never checked, or reset)
		// always updates; otherwise it updates only when more than MagazineDao's interval has
		// passed. For example, stored 1000, now 5000 and interval 3000 give 4000 > 3000, so true.
		// On true the current time is saved at once, before any request runs, which is why failure
		// paths call resetUpdatePage.
		boolean ret = true;
		String fname = getFileNameByUrl(url);
		long lastModified = mSp.getLong(fname, 0);
		// getTimeInMillis counts from the epoch, so the time zone given does not change the stored
		// value.
		long currentTime = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo")).getTimeInMillis();

		if (lastModified != 0) {
			// 前回のチェック日時から更新間隔を経過していなければ更新しない
			long updateInterval = mMagazineDao.getUpdateInterval();
			Log.e("SDK", "差分：" + (currentTime - lastModified) + "," + updateInterval);
			if (currentTime - lastModified <= updateInterval) {
				ret = false;
			}
		}
		// アップデートの必要有の場合更新する
		if (ret) {
			mEditor.putLong(fname, currentTime);
			mEditor.commit();
			Log.e("SDK", "Update! current=" + currentTime + ", last=" + lastModified);
		} else {
			Log.e("SDK", "Keep! current=" + currentTime + ", last=" + lastModified);
		}
		return ret;
	}

	/**
	 * URLからファイル名を取得する
	 * 
	 * @param url
	 */
	public String getFileNameByUrl(String url) {
		String[] urlAndQuery = url.split("\\?");
		String qsStr = "";
		if (urlAndQuery.length > 1) {
			url = urlAndQuery[0];
			qsStr = "?" + urlAndQuery[1];
		}
		String[] tmp = url.split("/");
		url = tmp[tmp.length - 1];// ファイル名
		return url + qsStr;
	}

	/**
	 * ヒストファイルを保存する
	 * 
	 * @param path
	 */
	final void saveHistFile(String path) {
		// Writes an empty file; only its existence matters, as the marker updateFileStatus looks
		// for. Its name embeds the modification date, so a new server date means no marker and a
		// fresh GET. Errors are only logged.
		try {
			FileOutputStream fileOut = new FileOutputStream(path, false);
			OutputStreamWriter streamWriter = new OutputStreamWriter(fileOut, "UTF-8");
			PrintWriter printWriter = new PrintWriter(streamWriter);
			printWriter.write("");
			printWriter.close();
			streamWriter.close();
			fileOut.close();
			Log.e("SDK", "ヒストリーファイル生成完了:" + path);
		} catch (Exception e) {
			Log.e(TAG, "SDK-ERROR:saveHistFile:" + ExceptionUtil.stackTraceToString(e));
		}
	}

	/**
	 * コンテンツのローカル保存
	 * 
	 * @param response
	 * @param path
	 * @param url
	 * @param type
	 */
	final boolean saveCacheFile(String response, String path, String url, int type) {
		boolean ret = true;
		try {
			Log.e("SDK", "path=" + path);
			String out = "";
			String css = "";// オンライン用CSS
			if (type == TYPE_HTML) {
				if (this.getFileNameByUrl(path).equals(START_URL)) {
					out += response.replace("[*include*]", getIncludeTags(true)).replace("[*staticstorage*]", "file://" + mTmpStoragePath + mTmpImageStorageName)
							.replace("[*includecsstag*]", getIncludeCssTag());
					response = "";
				} else {
					out += response.replace("[*include*]", getIncludeTags(false)).replace("[*staticstorage*]", "file://" + mTmpStoragePath + mTmpImageStorageName);
					response = "";
				}
			} else if (type == TYPE_CSS) {
				// CSS yields two variants: the copy at path points image URLs at the local img
				// folder, and css points them at mStaticUrl/img.
				out = response.replace("[*staticstorage*]", "file://" + mTmpStoragePath + mTmpImageStorageName);//ローカルファイル用
				css = response.replace("[*staticstorage*]", mStaticUrl + "/" + mTmpImageStorageName);//オンライン用
			} else {
				out = response;
				response = "";
			}
			// ローカルキャッシュファイル生成
			FileOutputStream fileOut = new FileOutputStream(path, false);
			// The FileOutputStream above overwrites any previous copy (append false), and the
			// content is written as UTF-8.
			OutputStreamWriter streamWriter = new OutputStreamWriter(fileOut, "UTF-8");
			PrintWriter printWriter = new PrintWriter(streamWriter);
			printWriter.append(out);
			printWriter.close();
			streamWriter.close();
			fileOut.close();

			Log.e("SDK", "ローカルキャッシュ完了");

			//CSSファイルをオンラインキャッシュ用に生成
			if (type == TYPE_CSS) {
				// The online variant always goes to inc/online_core.css, whatever path was;
				// getIncludeCssTag picks between the two at page time.
				FileOutputStream cssFileOut = new FileOutputStream(mTmpStoragePath + mTmpIncStorageName + "/" + mCoreCssOnlineLibraryName, false);
				OutputStreamWriter cssStreamWriter = new OutputStreamWriter(cssFileOut, "UTF-8");
				PrintWriter cssPrintWriter = new PrintWriter(cssStreamWriter);
				cssPrintWriter.append(css);
				cssPrintWriter.close();
				cssStreamWriter.close();
				cssFileOut.close();
				Log.e("SDK", "オンライン用CSSローカルキャッシュ完了");
			}

		} catch (Exception e) {
			Log.e(TAG, "SDK-ERROR:saveCacheFile:ローカルキャッシュ失敗:" + ExceptionUtil.stackTraceToString(e));
			// Any failure returns false, so handleMessage writes no .hist marker.
			ret = false;
		}
		return ret;
	}

	/**
	 * ローカルコンテンツのロード
	 * 
	 * @param url
	 */
	private void loadLocalHtml(String url) {
		Log.e("SDK", "ローカルからロード：=" + url);
		super.loadUrl(url);
	}

	/**
	 * デフォルトのコンテントをロードする
	 * 
	 * @param url
	 */
	private void loadLocalDefaultHtml(String url) {
		// Maps a page URL to its cache file. For example, popular.html?p=2 becomes mTmpStoragePath
		// + popular/popular.html and is loaded with ?p=2 appended. The query is split off first,
		// so fname has none.
		String[] urlAndQuery = url.split("\\?");
		String qsStr = "";
		if (urlAndQuery.length > 1) {
			url = urlAndQuery[0];
			qsStr = "?" + urlAndQuery[1];
		}

		String fname = getFileNameByUrl(url);
		String dirName = fname.replace(".html", "");

		String path = mTmpStoragePath + dirName + "/";
		String fullPath = path + fname;

		File file = new File(fullPath);
		if (file.exists()) {
			// upload.html and the notification page are never recorded as the last page;
			// mNextLastUrl takes the previous value only when it was neither empty nor the
			// notification page.
			if(!fname.equals(EXCLURE_SAVE_LAST_URL) && !fname.equals(mNotifFileName))
			{
				if(!mLastUrl.equals("") && !mLastUrl.equals(mNotifFileName))
					mNextLastUrl = mLastUrl;
				mLastUrl = fname;
			}
			Log.e("SDK", "ローカルダウンロード：キャッシュヒット:file://" + fullPath + qsStr);
			// The notification page is cached but never loaded into this view.
			if (!fname.equals(mNotifFileName))
				loadLocalHtml("file://" + fullPath + qsStr);
		} else {
			Log.e("SDK", "ローカルダウンロード：エラー表示");
			// With no cached copy, the check time is cleared so the next visit fetches again, then
			// error.html is shown, except for the notification page.
			resetUpdatePage(url);
			if (!fname.equals(mNotifFileName)) {
				mLastUrl = fname;
				loadErrorHtml();
			}
		}
	}

	/**
	 * ファイルをロードする
	 * 
	 * @param url
	 * @param type
	 */
	private void loadLocalFile(String url, int type) {
		// Used when the update interval has not passed. JS and CSS files are not opened here; they
		// only advance the chain JS → CSS → mStartUrl. HTML is loaded from disk.
		if (type == TYPE_HTML) {
			loadLocalDefaultHtml(url);
		} else if (type == TYPE_JS) {
			Log.e("SDK", "JSキャッシュ完了→CSSダウンロードチェック開始");
			checkCache(mStaticUrl + "/" + mWebCssDirName + "/" + mCoreCssLibraryName, TYPE_CSS);
		} else if (type == TYPE_CSS) {
			Log.e("SDK", "CSSキャッシュ完了→HTMLロード開始");
			checkCache(mStartUrl, TYPE_HTML);// ここを変更すれば最初に読み込まれるコンテントの指定が可能。
		}
	}

	/**
	 * キャッシュ有効期限をリセットする
	 * 
	 * @param url
	 */
	private void resetUpdatePage(String url) {
		// 更新日時をなかったことにする
		Log.e("SDK", "プリファレンスからキーを削除:" + url);
		// Removing the key makes needUpdate read 0, so the next checkCache for this file goes to
		// the network.
		mEditor.remove(this.getFileNameByUrl(url));
		mEditor.commit();
	}

	/**
	 * 例外発生時のロード処理を行う
	 * 
	 * @param url
	 */
	final void loadDefaultFromException(String url) {
		// 更新日時をなかったことにする
		resetUpdatePage(url);
		// Treats any failed page request as a cache miss for timing, then shows the cached copy or
		// error.html.
		Log.e("SDK", "例外やネットワークエラー発生：" + url);
		loadLocalDefaultHtml(url);
	}

	/**
	 * 拡張子の文字列を生成する
	 * 
	 * @param date
	 */
	final String getDateSuffix(String date) {
		// Strips brackets, colons, commas and spaces so the date fits in a file name; for example
		// "[x, y: z]" becomes "xyz". Needs a non-null date.
		return date.replace("[", "").replace("]", "").replace(":", "").replace(",", "").replace(" ", "");
	}

	/**
	 * ファイルの状態を更新する
	 * 
	 * @param date
	 * @param url
	 * @param type
	 */
	final void updateFileStatus(String date, String url, int type) {
		// Runs once a modification date is known. Library files live in inc, and their names and
		// suffixes go into mLinno; pages live in a folder named after the file without .html. If
		// the matching .hist exists, the cached copy is current and the chain advances; otherwise
		// a GET is started with savePath and the date.
		String path = "";
		String dateSuffix = getDateSuffix(date);
		String fname = getFileNameByUrl(url);

		if (type == TYPE_JS) {
			path = mTmpStoragePath + mTmpIncStorageName + "/";
			mLinno.jsFileName = fname;
			mLinno.jsDateSuffix = dateSuffix;
		} else if (type == TYPE_CSS) {
			path = mTmpStoragePath + mTmpIncStorageName + "/";
			mLinno.cssFileName = fname;
			mLinno.cssDateSuffix = dateSuffix;
		} else {
			String[] fnames = fname.split("\\?");
			if (fnames.length > 1) {
				fname = fnames[0];
			}
			String dirName = fname.replace(".html", "");
			path = mTmpStoragePath + dirName + "/";
		}

		String savePath = path + fname;
		String histPath = savePath + "-" + dateSuffix + mHistExt;

		// フォルダが無いときに作成する
		checkCacheStorage(path);

		// 再起の最大数を超えた場合には再起処理をやめる
		if (mCurrentRecursiveCount > MAX_RECURSIVE) {
			loadLocalDefaultHtml(url);
			mCurrentRecursiveCount = 0;
			return;
		} else {
			mCurrentRecursiveCount++;
		}

		// スピナー表示
		if (!mCustomSpinner.isShowing() && !mIsInitRoutine && !fname.equals(mNotifFileName)) {
			// Avoids showing a dialog for an activity that is closing.
			if(!mCtx.isFinishing())
				mCustomSpinner.show();
		} else if (fname.equals(START_URL) && mIsInitRoutine) {// ファイル更新されなかった場合でも初回のローディングバーを消す
			mClientListener.onEvent(LISTENER_INIT_LOAD, null);
			mIsInitRoutine = false;
		}

		// Same chaining as loadLocalFile; the counter is reset because this file needed no fetch.
		if (new File(histPath).exists()) {// キャッシュ歴史ファイルが存在する場合
			if (type == TYPE_HTML) {
				loadLocalDefaultHtml(url);
				Log.e("SDK", "ローカルからロード");
			} else if (type == TYPE_JS) {
				Log.e("SDK", "JSキャッシュ完了→CSSダウンロードチェック開始");
				checkCache(mStaticUrl + "/" + mWebCssDirName + "/" + mCoreCssLibraryName,
						TYPE_CSS);
			} else if (type == TYPE_CSS) {
				Log.e("SDK", "CSSキャッシュ完了→HTMLロード開始");
				checkCache(mStartUrl, TYPE_HTML);// ここを変更すれば最初に読み込まれるコンテントの指定が可能。
			}
			mCurrentRecursiveCount = 0;
		} else {
			// ローカルからロードできない場合
			getBareResponse(url, "GET", null, savePath, date, type);
			Log.e("SDK", "インターネットからロード");
		}
	}

	/**
	 * JSとCSSのオフラインキャッシュのエラーハンドリング
	 * 
	 * @param msg
	 */
	final void executeLibCacheHandleOnError(Message msg) {
		// When a library request fails, any copy already in inc, found by bare file name, is used
		// and the chain continues. With none, the check time is reset, mLastUrl is pointed at
		// START_URL and error.html replaces the page.
		int type = msg.getData().getInt("file_type");
		String url = msg.getData().getString("target_url");

		if (type == TYPE_JS || type == TYPE_CSS) {
			String path = mTmpStoragePath + mTmpIncStorageName + "/";
			String fname = this.getFileNameByUrl(url);
			if (new File(path + fname).exists()) {
				if (type == TYPE_JS) {
					Log.e("SDK", "JSキャッシュチェック完了→CSSダウンロードチェック開始");
					checkCache(mStaticUrl + "/" + mWebCssDirName + "/" + mCoreCssLibraryName,
							TYPE_CSS);
				} else {
					Log.e("SDK", "CSSキャッシュチェック完了→HTMLロード開始");
					checkCache(mStartUrl, TYPE_HTML);// ここを変更すれば最初に読み込まれるコンテントの指定が可能。
				}
			} else {
				// 更新日時をなかったことにする
				resetUpdatePage(url);
				mLastUrl = START_URL; // トップページに強制移動させる。
				hiddenSpinner();
				loadErrorHtml();
			}
		}
	}

	/**
	 * Runs each request on a new thread; ResourceFetchTask gets this view, the method (HEAD or
	 * GET), the save path, the known date and the file type.
	 */
	private void getBareResponse(String url, String method, Bundle params, String savepath, String date, int type) {
		ResourceFetchTask task = new ResourceFetchTask(this, url, method, params, savepath, date, type);
		new Thread(task).start();
	}

	/**
	 * キャッシュをチェックする（リクエストをHEADで投げる）
	 * 
	 * @param url
	 * @param type
	 */
	final boolean checkCache(String url, int type) {
		// Single entry point for every file; it returns true at once and results arrive later. A
		// HEAD carries an empty save path and date, because only the modification date is wanted
		// at this stage.
		boolean ret = true;
		if (!needUpdate(url)) {// 前回のダウンロード後から一定時間経過していない場合にはローカルからロード
			loadLocalFile(url, type);
		} else {
			getBareResponse(url, "HEAD", null, "", "", type);
		}
		return ret;
	}

	/**
	 * キャッシュ用ストレージを生成する
	 * 
	 * @param path
	 */
	private boolean checkCacheStorage(String path) {
		// For the storage root it also creates inc, img, tmp and user, and the result then
		// reflects only the user folder; for any other path it is just checkAndCreateDir.
		boolean ret = true;
		ret = checkAndCreateDir(path);// 指定されたPathがない場合

		if (path.equals(mTmpStoragePath)) {
			checkAndCreateDir(mTmpStoragePath + mTmpIncStorageName);
			checkAndCreateDir(mTmpStoragePath + mTmpImageStorageName);
			checkAndCreateDir(mTmpStoragePath + mTmpPostImageStorageName);
			ret = checkAndCreateDir(mTmpStoragePath + mTmpUserImageStorageName);
		}
		return ret;
	}

	/**
	 * WebViewのトランザクションを開始する
	 * 
	 * @param url
	 */
	private void beginWebTransaction(String url) {
		// Configures the view on each run: PageRequestClient receives navigation events, and
		// JavaScript and DOM storage are enabled for the cached pages' scripts. The chain then
		// starts with the core script.
		super.setVerticalScrollBarEnabled(true);
		super.setHorizontalScrollBarEnabled(false);
		super.setWebViewClient(new PageRequestClient(this));// 自前のイベントレシーバ
		super.getSettings().setJavaScriptEnabled(true);// JSを有効にする。
		super.getSettings().setDomStorageEnabled(true);// DOMStorageを使用可能にする。

		// 端末のコピペ機能を無効にする
		super.setOnLongClickListener(new View.OnLongClickListener() {
			// Consuming every long press keeps the WebView from starting text selection and the
			// copy menu.
			@Override
			public boolean onLongClick(View v) {
				// 長押しの処理を無効にするため常にtrueを返す
				return true;
			}
		});
		checkCache(url, TYPE_JS);
	}

	/**
	 * Receives LISTENER_* events; in this class only LISTENER_INIT_LOAD is sent.
	 */
	WebViewClientListener mClientListener;

	public void setClientListener(WebViewClientListener listener) {
		mClientListener = listener;
	}
		
}

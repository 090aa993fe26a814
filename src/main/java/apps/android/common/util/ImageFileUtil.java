/*
 * Fetches shop images over HTTP into files under StorageUtil.basePath and reads them back as
 * bitmaps. download writes to a ".part" file and renames it into place only after the whole body
 * has arrived. exists() and loadBitmap therefore see either no file or a complete one. When called
 * on the main thread, download runs itself on a new thread and blocks until that finishes.
 */
package apps.android.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * ショップの画像を作業フォルダ(StorageUtil.basePath)に取得・保存して読み込む
 */
public class ImageFileUtil {
	private static final int TIMEOUT = 10000;

	/**
	 * @return 画像が保存されているとき true
	 */
	public static boolean exists(String name) {
		return new File(StorageUtil.basePath + name).isFile();
	}

	/**
	 * URLの画像を取得して name で保存する
	 * @return true:保存できた
	 */
	public static boolean download(final String url, final String name, final Context context) {
		// The nested call runs on the worker thread, so it skips this branch and does the real
		// download.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// UIスレッドでは通信できないため、別スレッドで取得して終わるのを待つ
			FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
				public Boolean call() {
					return download(url, name, context);
				}
			});
			new Thread(task).start();
			try {
				// get() blocks the calling thread for the whole download; any exception from the
				// task becomes false.
				return task.get();
			} catch (Exception e) {
				return false;
			}
		}
		File file = new File(StorageUtil.basePath + name);
		File part = new File(file.getPath() + ".part");
		HttpURLConnection connection = null;
		try {
			// Creates the folders named in name, so "images/a.png" creates images/; a folder that
			// can't be made surfaces as an IOException when the file is opened.
			file.getParentFile().mkdirs();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) != -1) {
					out.write(buffer, 0, length);
				}
			} finally {
				// The part file is closed before the rename below so that all written bytes are on
				// disk.
				out.close();
				in.close();
			}
			return part.renameTo(file);
		} catch (IOException e) {
			Log.w("ImageFileUtil", "download failed: " + url, e);
			// Removes a partly written file so a later call starts from nothing.
			part.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return 保存されている画像。読めないときは null
	 */
	public static Bitmap loadBitmap(Context context, String name) {
		return BitmapFactory.decodeFile(StorageUtil.basePath + name);
	}
}

/*
 * Downloads each image URL of a push notification on a background thread, keeping the same keys as
 * the given map. It then hands the decoded bitmaps to GCMIntentService.showNotification on the
 * main thread. Images that fail to download or decode are skipped, so the result may hold fewer
 * entries than imageUrls, or none.
 */
package apps.android.dita.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.privinex.decopic.GCMIntentService;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * プッシュ通知の画像を取得してから通知を出す
 */
public class PushImageTask extends AsyncTask<String, Void, Map<String, Bitmap>> {
	private final Context context;
	private final GCMIntentService service;
	private final Map<String, String> imageUrls;

	public PushImageTask(Context context, GCMIntentService service, Map<String, String> imageUrls) {
		this.context = context;
		this.service = service;
		this.imageUrls = imageUrls;
	}

	@Override
	protected Map<String, Bitmap> doInBackground(String... params) {
		Map<String, Bitmap> images = new HashMap<String, Bitmap>();
		for (Map.Entry<String, String> entry : imageUrls.entrySet()) {
			try {
				// For error statuses getInputStream throws, which lands in the catch below and
				// skips that image.
				HttpURLConnection connection = (HttpURLConnection) new URL(entry.getValue()).openConnection();
				InputStream in = connection.getInputStream();
				try {
					Bitmap image = BitmapFactory.decodeStream(in);
					// decodeStream returns null for data that is not an image, and such entries
					// are left out of the map.
					if (image != null) {
						images.put(entry.getKey(), image);
					}
				} finally {
					// Runs after every decode attempt, whether it succeeded or not, so each opened
					// stream and connection is released.
					in.close();
					connection.disconnect();
				}
			} catch (Exception e) {
				// 取得できない画像は使わない
				Log.d("PushImageTask", entry.getValue() + ": " + e);
			}
		}
		return images;
	}

	@Override
	protected void onPostExecute(Map<String, Bitmap> images) {
		// Runs on the main thread and is called even when no image could be fetched, so the
		// notification is still shown.
		service.showNotification(context, images);
	}
}

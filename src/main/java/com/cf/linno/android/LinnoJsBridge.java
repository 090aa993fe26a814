/*
 * Native callbacks that page JavaScript calls through the "nativeback" interface. The webview*
 * methods return an empty string, and any data goes back to the page by loading javascript: URLs
 * that call page functions such as callbackCameraRoll, callbackAddressList and
 * callbackConfirmData. setWebView and setDialog must run before the page uses these methods, and
 * destroy drops every reference. The image picker starts from webviewCallCameraRoll, and
 * callbackFromGallary handles the returned Intent.
 */
package com.cf.linno.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.WebView;

import apps.android.common.util.LauncherCallListener;

public class LinnoJsBridge {
	String mType;
	private LinnoDialog mDialog;
	private Activity mLauncherActivity;
	WebView mWebView;
	private LauncherCallListener listener;

	public LinnoJsBridge(Activity act) {
		mLauncherActivity = act;
	}

	// アルバムから画像を選択
	public void callbackFromGallary(Intent data) {
		Uri imageUri = data.getData();
		try {
			Bitmap image = MediaStore.Images.Media.getBitmap(
					mLauncherActivity.getContentResolver(), imageUri);
			final int width = image.getWidth();
			final int height = image.getHeight();
			if (width != height) {
				// crop to a centered square
				final int shorter = Math.min(width, height);
				final Matrix matrix = new Matrix();
				// A scale of 1 leaves the matrix as identity, so the crop keeps its pixel size.
				matrix.postScale(1f, 1f);
				image = Bitmap.createBitmap(image,
						(width - shorter) / 2, (height - shorter) / 2, shorter,
						shorter, matrix, true);
				byte[] bytes = LinnoUtil.compressBitmap(image,
						Bitmap.CompressFormat.PNG);
				String base64 = LinnoUtil.encodeBase64(bytes);
				mWebView.loadUrl("javascript:callbackCameraRoll('" + base64
						+ "')");
			} else {
				byte[] bytes = LinnoUtil.compressBitmap(image,
						Bitmap.CompressFormat.PNG);
				String base64 = LinnoUtil.encodeBase64(bytes);
				mWebView.loadUrl("javascript:callbackCameraRoll('" + base64
						+ "')");
			}

			// Recycling happens only after the base64 string has been sent, since the pixels are
			// not needed after that.
			if (image != null && !image.isRecycled()) {
				image.recycle();
			}
		} catch (Exception ex) {

		}
	}

	// Native共通の後始末
	public void destroy() {
		// After this, any bridge method that uses these fields throws a NullPointerException.
		mWebView = null;
		mLauncherActivity = null;
		mDialog = null;
		listener = null;
	}

	public String webviewAlert(String title, String message) {
		// The page marks line breaks with "#br#" here, whereas webviewConfirm uses "#crlf#".
		String formattedMessage = message.replace("#br#", "\n");
		AlertDialog.Builder builder = new AlertDialog.Builder(mLauncherActivity);
		builder.setTitle(title);
		builder.setMessage(formattedMessage);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
		return "";
	}

	public void setWebView(WebView pWebView) {
		mWebView = pWebView;
	}

	public void setDialog(LinnoDialog pDialog) {
		mDialog = pDialog;
	}

	public String webviewCallCameraRoll() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Nothing is returned to the page here. The picked image comes back through the launcher
		// activity's result for request code 10.
		mLauncherActivity.startActivityForResult(intent, 10);
		return "";
	}

	public String webviewCallAddressList() {
		final String addressList = LinnoUtil.getAddressList(mLauncherActivity);
		// The list is placed inside a single-quoted JavaScript string literal, and only its length
		// is logged.
		mWebView.loadUrl("javascript:callbackAddressList('" + addressList + "')");
		Log.d("devuser", "address list sent: " + addressList.length() + " chars");
		return "";
	}

	public String webviewConfirm(String title, String message, String type) {
		// The type stays in the field until OK is pressed, and is then sent and cleared. A second
		// confirm before that overwrites it, and Cancel leaves it set.
		mType = type;
		String formattedMessage = message.replace("#crlf#", "\n");
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				mLauncherActivity);
		builder.setTitle(title);
		builder.setMessage(formattedMessage);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mWebView.loadUrl("javascript:callbackConfirmData('" + mType
						+ "')");
				mType = null;
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
		return "";
	}

	public void setWebviewCallLauncherListener(LauncherCallListener pListener) {
		listener = pListener;
	}

	public String webviewRegisterDone() {
		// Requires setDialog to have run, and ends registration by notifying the dialog's
		// DoneCallback and dismissing it.
		mDialog.finishRegister();
		return "";
	}

	public String webviewCallLauncher(String categoryId) {
		// Without a listener the call is ignored, but the page still gets "".
		if (listener != null) {
			listener.onCallLauncher(categoryId);
		}
		return "";
	}

}

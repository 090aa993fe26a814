/*
 * Takes a photo with another app's camera and returns the file location to its caller. The output
 * URI is the request's EXTRA_OUTPUT if one was given, otherwise a jpg in ImagePaths.imageDir named
 * by the current time in milliseconds. The result carries that URI both as data and as a path
 * extra.
 */
package apps.android.dita.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

import apps.android.common.util.ImagePaths;

/**
 * 撮影画面。端末のカメラで撮影し、保存先のパスを呼び出し元へ返す
 */
public class CameraActivity extends Activity {
	/** 結果のインテントに入れる保存先パス */
	public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";
	private static final int REQUEST_CAPTURE = 1;

	private Uri output;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 外部アプリからの撮影依頼は、その保存先をそのまま使う
		output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output == null) {
			File dir = new File(ImagePaths.imageDir);
			dir.mkdirs();
			output = Uri.fromFile(new File(dir, "dita_" + System.currentTimeMillis() + ".jpg"));
		}
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, output);
		// このアプリ自身も撮影依頼を受けるので、他のアプリのカメラへ渡す。無ければ撮影なしで戻る
		for (ResolveInfo info : getPackageManager().queryIntentActivities(capture, 0)) {
			if (!info.activityInfo.packageName.equals(getPackageName())) {
				capture.setClassName(info.activityInfo.packageName, info.activityInfo.name);
				startActivityForResult(capture, REQUEST_CAPTURE);
				return;
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent result = new Intent();
		result.setData(output);
		// For a file URI this is the file path; for a content URI passed in by a caller, it is
		// only the URI's path part.
		result.putExtra(EXTRA_IMAGE_PATH, output.getPath());
		// The camera's result code is passed through as it is, so even a cancelled shot returns
		// the planned location.
		setResult(resultCode, result);
		finish();
	}
}

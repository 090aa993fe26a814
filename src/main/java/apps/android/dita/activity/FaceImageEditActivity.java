/*
 * Lets the user pick a photo, crop and shrink it to a 120-pixel square icon, show it, and upload
 * it through a LinnoBridge whose single listener drives the screen. onCreate builds the static
 * user and preference stores. initViews then wires the views, disables sending and starts the
 * bridge. Bridge results load the current icon, show or hide progress, or report the upload
 * outcome. selectImage opens a picker whose result reaches resizeAndSetImage, which hands the icon
 * to the bridge and enables sending; doSend shows progress and uploads, and the upload result
 * re-enables the controls.
 */
package apps.android.dita.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import apps.android.common.util.ExceptionUtil;
import apps.android.common.util.FileUtil;
import apps.android.dita.data.pref.UserInfo;
import apps.android.dita.data.prefs.MagazinePreferences;

import com.cf.linno.android.LinnoBridge;
import com.cf.linno.android.LinnoBridgeListener;
import com.cf.linno.android.LinnoCommunityWebViewClient;
import com.privinex.decopic.R;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class FaceImageEditActivity extends DitaCommonActivity {
    /** ユーザ情報 */
    static UserInfo userInfo;
	/**
	 * Static like userInfo, so all instances share it and each onCreate replaces it; the bridge
	 * listener reads both when an upload succeeds.
	 */
	static MagazinePreferences settingsStore;
	
	/** Linnoブリッジ */
	LinnoBridge linnoBridge;
	
	/** 進捗ダイアログ（Web上との通信中に表示するダイアログ） */
	ProgressDialog progressDialog;
	
	/** 戻るボタン */
	private ImageButton backButton;
	
	/** 送信ボタン */
	private Button sendButton;
	
	/** 利用不可カバー */
	private View disabledCover;
	
	/** アイコン画像View */
	ImageView faceImage;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // レイアウトのセットアップ
        setContentView(R.layout.activity_face_image_edit);
        
        // ユーザ情報、設定情報
        userInfo = new UserInfo(getApplicationContext());
    	settingsStore = new MagazinePreferences(getApplicationContext());
        
        // Must follow setContentView, because every findViewById lookup in initViews depends on
        // the loaded layout.
        initViews();
    }
    
    @Override
    public void onStart() {
    	super.onStart();

    }
    
    @Override
    public void onDestroy() {
    	// A dialog still showing when the activity is destroyed would leak its window, so it is
    	// dismissed before teardown.
    	if (this.progressDialog.isShowing()) {
    		this.progressDialog.dismiss();
    	}
    	releaseViews(findViewById(R.id.root));
    	super.onDestroy();
    }
    
    /**
	 * 画面初期化
	 */
	private void initViews() {
		// アイコンがぐるぐるダイアログ
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog.setMessage(
				getApplication().getString(R.string.connecting_msg));
		
		// 送信ボタン
		this.sendButton = (Button)findViewById(R.id.send_button);
		
		// 利用不可カバー
		this.disabledCover = findViewById(R.id.disabled_cover);
		
		// Face画像
		this.faceImage = (ImageView)findViewById(R.id.face_image);
		
		// 戻るボタン
		this.backButton = (ImageButton)findViewById(R.id.back_button);
		
		// 各コントロールの活性/非活性
		updateSendState(/* enabled */false);

		// Send was disabled just above and stays so until the bridge accepts a picked image in
		// resizeAndSetImage.
		this.linnoBridge = new LinnoBridge(this, linno);
		this.linnoBridge.setListener(new LinnoBridgeListener() {
			@Override
			public void onResult(boolean result, int resultCode, HashMap<String, String> retValues) {
				// Code 1 leads to loadImage on success or the error dialog on failure; 3 shows the
				// file at image_path; 4 ends an upload; 7 and 8 show and hide progress, and 8 also
				// reports failure; other codes are ignored.
				switch (resultCode) {
				case 1:if (result) {
						FaceImageEditActivity.this.linnoBridge.loadImage();
					} else {
						// 設定済み画像取得失敗エラー
						FaceImageEditActivity.this.showImageErrorDialog();
					}
					break;
				case 3:
					// アイコン画像を表示
					FaceImageEditActivity.this.faceImage.setImageBitmap(BitmapFactory.decodeFile(retValues.get("image_path")));
					break;
				case 4:
					String toastMsg;
					// 処理成功
					if (result) {
						toastMsg = "画像の変更が成功しました";
						
						// アイコンキャッシュファイル削除
						String largeImgFilePath = LinnoCommunityWebViewClient.mTmpStoragePath + "user/" + 
								userInfo.getUserId() + ".png";
						String smallImgFilePath = LinnoCommunityWebViewClient.mTmpStoragePath + "user/" + 
								userInfo.getUserId() + "_s.png";
						FileUtil.deleteDirectory(LinnoCommunityWebViewClient.mTmpStoragePath + "profile/");
						FileUtil.deleteFile(new File(largeImgFilePath));
						FileUtil.deleteFile(new File(smallImgFilePath));
						
						Bundle bundle = null;
						
						if (getIntent().getExtras() != null) {
							bundle = getIntent().getExtras();
						}
						
						if (bundle != null) {
							// Defaults to 0 when the extra is absent, so the refresh flag is set
							// only when the caller passed 12.
							int fromActivityId = bundle.getInt("FROM_ACTIVITY", 0);
							// 呼び出し元画面のIDが12の場合のみ設定を更新
							if (fromActivityId == 12) {
								FaceImageEditActivity.settingsStore.setProfileRefreshNeeded(true);
							}
						}
					} else {
						// 処理失敗
						toastMsg = "画像の変更に失敗しました";
					}
					
					// 全コントロール活性化
					if (FaceImageEditActivity.this.progressDialog.isShowing()) {
						FaceImageEditActivity.this.progressDialog.dismiss();
					}
					FaceImageEditActivity.this.setControlsEnabled(/* enabled */true);
					Toast.makeText(FaceImageEditActivity.this.getApplication(), toastMsg, Toast.LENGTH_LONG).show();
					break;
				case 7:
					FaceImageEditActivity.this.setProgressVisible(true);
					break;
				case 8:
					FaceImageEditActivity.this.setProgressVisible(false);
					if (!result) {
						// アイコン画像取得失敗エラー
						FaceImageEditActivity.this.showImageErrorDialog();
					}
					break;
				}
			}
		});
		// Called last, after the listener and all views exist, since results touch those views.
		this.linnoBridge.start();
	}
    
	/**
	 * 戻るボタンの処理
	 * @param view
	 */
	public void backPage(View view) {
		finish();
	}
	
	/**
	 * ファイル選択の処理
	 * @param view
	 */
	public void selectImage(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// setAction replaces ACTION_GET_CONTENT, so the picker opens with ACTION_PICK for any
		// image type; request code 1 is matched in onActivityResult.
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 画像取得エラーダイアログを表示
	 */
	final void showImageErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("設定済み画像が取得できませんでした。インターネット接続状況が良い場所で再度お試しください。");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				FaceImageEditActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Not cancelable, so OK is the only way out and it always finishes the activity.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 全コントロールの活性・非活性を設定する
	 * @param enabled
	 */
	private void setControlsEnabled(boolean enabled) {
		// 戻るボタン設定
		this.backButton.setEnabled(enabled);
		// 送信ボタン設定
		updateSendState(enabled);
	}
	
	/**
	 * 送信ボタンの更新
	 * @param enabled
	 */
	private void updateSendState(boolean enabled) {
		// The cover is shown over the controls whenever send is disabled.
		this.sendButton.setEnabled(enabled);
		if (enabled) {
			this.disabledCover.setVisibility(View.INVISIBLE);
		} else {
			this.disabledCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 進捗ダイアログの表示・非表示設定
	 * @param visible
	 */
	private void setProgressVisible(boolean visible) {
		// The isShowing checks make repeated calls with the same value harmless.
		if (visible) {
			if (!this.progressDialog.isShowing()) {
				this.progressDialog.show();
			}
		} else if (this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
	}
	
	/**
	 * 画像リサイズ・画像設定
	 * @param intent
	 */
	private void resizeAndSetImage(Intent intent) {
		Uri imageUri = intent.getData();
		try {
			// The photo is decoded at a power-of-two reduction that keeps its shorter side at
			// the icon size or more, so a large photo does not take the full-size memory.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(imageUri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// A 4000x3000 photo gives 3000 / 120 = 25, which the decoder rounds down to 16; a
			// shorter side under 240 gives 1, and under 120 the max keeps it at 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 120);
			options.inJustDecodeBounds = false;
			in = getContentResolver().openInputStream(imageUri);
			Bitmap baseImage = BitmapFactory.decodeStream(in, null, options);
			in.close();
			
			int baseImageWidth = baseImage.getWidth();
			int baseImageHeight = baseImage.getHeight();
			float iconImgSize = 120; // アップロード時のアイコン画像サイズ
			Bitmap resizedIcon = null;
			
			// 選択した画像サイズを取得
			if (baseImageWidth != baseImageHeight) {
				// 短い辺の長さに合わせてトリミング
				int size = Math.min(baseImageWidth, baseImageHeight);
				
				// リサイズ比
				float rateSize = 0;
				
				// トリミングとリサイズ
				rateSize = iconImgSize / size;
				Matrix matrix = new Matrix();
				matrix.postScale(rateSize, rateSize);
				
				// A 300x200 bitmap gives size 200, a centred square starting at (50, 0) and scale
				// 0.6, so the icon is 120x120.
				resizedIcon = Bitmap.createBitmap(baseImage, (baseImageWidth - size) / 2, (baseImageHeight - size) / 2,
						size, size, matrix,/* filter */true);
			} else {
				// リサイズ（同一幅、高さはそのまま使う）
				float rateSize = iconImgSize / baseImageWidth;
				Matrix resized = new Matrix();
				resized.postScale(rateSize, rateSize);
				resizedIcon = Bitmap.createBitmap(baseImage, 0, 0, baseImage.getWidth(), baseImage.getHeight(), resized, true);
			}
			
			// Send is enabled only when the bridge accepts the icon; on failure the preview and
			// send state stay as they were.
			if (!this.linnoBridge.setImage(resizedIcon)) {
				// 画像設定に失敗
				Toast.makeText(getApplicationContext(), "画像の取得に失敗しました", Toast.LENGTH_LONG).show();
			} else {
				this.faceImage.setImageBitmap(resizedIcon);
				// 送信ボタン活性化
				updateSendState(/* enabled */true);
			}
		} catch (Exception e) {
			Log.e("FaceImageEditActivity"+"resizeAndSetImage:", ExceptionUtil.stackTraceToString(e));
			Toast.makeText(getApplicationContext(), "画像の取得に失敗しました", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 画像をWebに送信するボタンの処理
	 * @param view
	 */
	public void doSend(View view) {
		// 進捗ダイアログを表示
		this.progressDialog.show();
		// 画像をアップロードする
		this.linnoBridge.sendImage();
	}
	
	/**
	 * 画像を選択した時の処理
	 * @param requestCode リクエストコード
	 * @param resultCode 結果
	 * @param data 選択画像データを返す
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes go straight to super.
		if (requestCode == 1) {
			// A cancelled pick returns silently and skips super.
			if (resultCode != RESULT_OK) {
				return;
			} 
			// A successful result without data cannot be decoded, so it is reported and ignored.
			if (data == null) {
				Toast.makeText(getApplicationContext(), "画像の取得に失敗しました", Toast.LENGTH_LONG).show();
				return;
			} 
			resizeAndSetImage(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

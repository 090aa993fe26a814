/*
 * Runs image filters from a native library, loaded when the class is initialized, on files in the
 * app's private files directory. Before applying a filter, the caller either hands over encoded
 * image bytes and a rotation with setImageData, or names a ready file with setSourcePath; state
 * records which of the two was last used. Each apply method first decodes, rotates and saves the
 * bytes to tmpin.bmp when state is 1. It then calls one native filter with that input and
 * tmpout.bmp as output, and turns a -1 result into an exception. The result is read from the path
 * getOutputPath returns, so each apply overwrites the previous output.
 */
package com.cf.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EffectHandler {
	static {
		// Must succeed before any native method below can run; if the library cannot be loaded,
		// class initialization fails.
		System.loadLibrary("elibinterfaceplus");
	}

	/**
	 * 画像データ
	 */
	private byte[] imageData;
	/**
	 * Angle in degrees for Matrix.setRotate, used only when state is 1.
	 */
	private float rotation;
	/**
	 * Set in the constructor to the app's private files directory, the one openFileOutput writes
	 * to, ending in a slash. baseDir plus a file name therefore points at the files this class
	 * writes.
	 */
	private String baseDir="";
	/**
	 * 入力画像のパス
	 * Nativeメソッドに渡される
	 */
	private String inputPath;

	/**
	 * Contextストレージを使うために必要
	 */
	private Context context;

	/**
	 * アルファ値を含むビットマップのディフォルトの配置
	 */
	private Bitmap.Config config;

	/**
	 * 画像のロード状態
	 * 
	 * 2の場合、setSourcePath()でinputPathがセットされる
	 * 
	 * 1の場合、prepareInput()で改めて画像の
	 * 読み込みと回転を行う。
	 */
	private int state;

	/**
	 * Each native method takes a source and a destination file path. Every caller here treats a
	 * return of -1 as failure and ignores any other value.
	 */
	public native int callNega(String src, String dest);

	public native int callHDR(String src, String dest, int cols, int posY,
			int bottom);

	public native int callLomo(String src, String dest, int cols, int thresh);

	public native int callPosterization2(String src, String dest, int level,
			int blurSize, int thresh);

	public native int callPaleHighlight(String src, String dest, int level,
			int mid, int thresh);

	public native int callWhitening2(String src, String dest, int level,
			int mid, int thresh);

	public native int callFlare(String src, String dest, int cols, int low,
			int high);

	public native int callFantasy(String src, String dest, int level, int mid,
			int thresh);

	public native int callFood(String src, String dest, int level, int mid,
			int thresh);

	public native int callFluff(String src, String dest, int level, int mid,
			int thresh);

	public native int callToy(String src, String dest, int level, int mid,
			int thresh);

	public native int callTunnel(String src, String dest, int level, int mid,
			int thresh);

	public native int callGurleyColor(String src, String dest, int level,
			int mid, int thresh);

	public native int callUltraColor(String src, String dest, int level,
			int mid, int thresh);

	public native int callRoughColor(String src, String dest, int level);

	public native int callRoughMono(String src, String dest, int level);

	public native int callMozaic(String src, String dest, int level);

	public native int callSepia(String src, String dest, int level, int mid);

	public native int callCustomBlur(String src, String dest, int low,
			int high, int thresh, char type, int cols, int[] pixels);

	/**
	 * The third argument is the path of a cascade file copied out of the app's raw resources by
	 * copyRawResource.
	 */
	public native int callEnlargeEye(String src, String dest,
			String haarcascade_eye_tree_eyeglasses, double scale);

	public native int callWhitening(String src, String dest, int level);
	public native int callBlackBlur(String src, String dest, int level_left,  int level_right,  int level, int mid, char type, int cols, int[] pixels);

	/**
	 * エフェクタの開始時に呼ばれる
	 * 
	 * @param context
	 *            コンテキスト
	 * @param config
	 *            アルファ値を含むビットマップのディフォルトの配置
	 */
	public EffectHandler(Context context, Bitmap.Config config) {
		// state starts at 1 with no image data, so setImageData or setSourcePath has to be called
		// before any apply method.
		this.context = context;
		this.config = config;
		rotation = 0;
		state = 1;
		baseDir=Environment.getDataDirectory().getPath()+ "/data/"+context.getPackageName()
		+ "/files/";
	}

	/**
	 * リソースファイルをコピーする セット済みの場合はコピーしない
	 * 
	 * @param fname
	 *            ファイル名
	 * @return コピー完了後コピー先のパス
	 */
	private String copyRawResource(String fname) {
		String dst = baseDir + fname;
		// dst is built from baseDir while the copy goes through openFileOutput, so both must name
		// the same directory. An existing file is reused untouched, and the copy only happens
		// again after the file is deleted.
		if (!new File(dst).exists()) {
			int size;
			InputStream is = null;
			OutputStream os = null;
			byte[] buffer = new byte[4096];
			try {
				is = context.getResources().openRawResource(2131099651);
				os = context.openFileOutput(fname, Context.MODE_PRIVATE);
				// read returns -1 only at end of stream, so the loop copies every chunk of up to
				// 4096 bytes, including a short last one.
				while ((size = is.read(buffer)) >= 0) {
					os.write(buffer, 0, size);
				}
				os.flush();
				os.close();
				is.close();
			} catch (Exception e) {
				try {
					if (os != null) {os.close();}
					if (is != null) {is.close();}
				} catch (Exception ee) {}
				// On any failure the streams are closed quietly, the partly written file is removed
				// so a later call copies again, and the error goes to the apply method's caller.
				context.deleteFile(fname);
				throw EffectHandler.<RuntimeException>rethrow(e);
			}
		}
		// Returns the same path in both branches: baseDir plus the name.
		return baseDir + fname;
	}

	/**
	 * 向きを修正された画像ファイルを準備する
	 * 
	 * @throws IOException
	 */
	private void prepareInput() throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Used as the pixel format of the decoded bitmap before rotation.
		options.inPreferredConfig = config;
		Matrix matrix = new Matrix();
		matrix.setRotate(rotation);
		// decodeByteArray returns null for bytes it cannot decode. The next line then throws, and
		// the apply method passes that on unchecked.
		Bitmap before = BitmapFactory.decodeByteArray(imageData, 0,
				imageData.length, options);
		// Applies the matrix to the whole source rectangle, so a 640x480 image rotated by 90
		// degrees comes out 480x640. With filter false no smoothing is done, and right-angle turns
		// still map pixels exactly.
		Bitmap after = Bitmap.createBitmap(before, 0, 0, before.getWidth(),
				before.getHeight(), matrix, false);			
		FileOutputStream out = context.openFileOutput("tmpin.bmp",
				Context.MODE_PRIVATE);
		// Saved at quality 100, replacing any earlier tmpin.bmp. This runs again on every apply
		// while state is 1, since imageData is decoded afresh each time.
		after.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		// inputPath is only set here and in setSourcePath, so after an earlier failure it keeps
		// its previous value.
		inputPath = baseDir + "tmpin.bmp";
	}

	/**
	 * 出力画像のパスを返します
	 * 
	 * @return 出力画像のパス
	 */
	public final String getOutputPath() {
		// A fixed name shared by every apply method, so only the most recent result is kept there.
		return baseDir+"tmpout.bmp";
	}
	/**
	 * アドバンストブラー
	 * 
	 * @param level_left 左中心線からマスクの半径
	 * @param level_right 右中心線からマスクの半径
	 * @param level すりガラス加工の量
	 * @param mid 中心線のY座標
	 * @param type NONE:\+TOP:t\+LEFT:l\+RIGHT:r\+CENTER:c、　mid：有効とする中心線(ecli:横, verse: 縦)
	 * @param cols 画像の横幅
	 * @param pixels ビットマップのデータ(左が0, 1, 2, ...と並ぶ、指定されていなければnullでよい）
	 */
	public final void applyBlackBlur(int level_left,  int level_right,  int level,  int mid,  char type,  int cols,  int[] pixels) {
		// Follows the pattern of every apply method: prepare the input when state is 1, run the
		// filter, and rethrow any failure unchecked. The arguments reach the native call in the
		// same order.
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callBlackBlur(inputPath, baseDir+"tmpout.bmp",level_left, level_right, level,  mid, type, cols, pixels);
			// Only -1 counts as failure. The Exception is caught just below and passed through
			// rethrow, so callers get it without a declared checked exception.
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			// Catches both the IOException from prepareInput and the -1 failure, so every failure
			// reaches the caller in the same way.
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}
	/**
	 * アドバンストブラー
	 * 
	 * @param type0 NONE:0\+UNDER:1\+TOP:2\+LEFT:3\+RIGHT:4\+CENTER:5
	 * @param level すりガラス加工の量
	 * @param xd 中心線の賦勢（横）
	 * @param type 中心線の判定(0: 横, 1: 縦)
	 * @param cols 画像の横幅
	 * @param pixels ビットマップのデータ(左が0, 1, 2, ...と並ぶ、指定されていなければnullでよい）
	 */
	public final void applyCustomBlur(int type0, int level, int xd, char type, int cols, int[] pixels) {
		try {
			if (state==1) {
				prepareInput();
			}
			// type0, level and xd are passed in order into the native low, high and thresh
			// parameters.
			int err = callCustomBlur(inputPath, baseDir+"tmpout.bmp", type0,  level,  xd,  type, cols, pixels);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * 入力画像のパスを受け取る、回転しない
	 * 
	 * @param inputPath
	 *            画像データ
	 */
	public final void setSourcePath(String inputPath) {
		// The given file is used as-is, with no rotation. setImageData sets state back to 1.
		this.inputPath=inputPath;
		state = 2;
	}

	/**
	 * 画像データと回転角度を受け取る、prepareInput()で読み込みと回転を行う
	 * 
	 * @param imageData
	 *            画像データ
	 * @param rotation
	 *            回転角度
	 */
	public final void setImageData(byte[] imageData, float rotation) {
		// The array is kept by reference, not copied. Changes the caller makes to it before the
		// next apply show up in the decoded image.
		this.imageData = imageData;
		this.rotation = rotation;
		state = 1;
	}

	/**
	 * 美白加工
	 */
	public final void applyWhitening() {
		try {
			if (state==1) {
				prepareInput();
			}
			// Each effect without parameters passes fixed tuning values that callers cannot
			// change.
			int err = callWhitening(inputPath, baseDir+"tmpout.bmp", 50);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * アイエンラージ加工
	 */
	public final void applyEnlargeEye() {
		try {
			if (state==1) {
				prepareInput();
			}
			// The cascade file is copied into baseDir on the first call and reused after that. A
			// failed copy is thrown to the caller.
			String haarcascade_eye_tree_eyeglasses = copyRawResource("haarcascade_eyes.xml");
			// The scale argument is fixed at 1.2, with the copied cascade path passed alongside
			// the two image paths.
			int err = callEnlargeEye(inputPath, baseDir+"tmpout.bmp", haarcascade_eye_tree_eyeglasses, 1.2);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * セピア加工
	 */
	public final void applySepia() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callSepia(inputPath, baseDir+"tmpout.bmp", 10, 50);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * モザイク加工
	 */
	public final void applyMozaic() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callMozaic(inputPath, baseDir+"tmpout.bmp", 10);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ローラモノ加工
	 */
	public final void applyRoughMono() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callRoughMono(inputPath, baseDir+"tmpout.bmp", 130);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ローカラ加工
	 */
	public final void applyRoughColor() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callRoughColor(inputPath, baseDir+"tmpout.bmp", 110);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ウルトラ加工
	 */
	public final void applyUltraColor() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callUltraColor(inputPath, baseDir+"tmpout.bmp", 10, 20, 20);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ガーレー加工
	 */
	public final void applyGurleyColor() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callGurleyColor(inputPath, baseDir+"tmpout.bmp", 10, 20, 30);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * トンネル加工
	 */
	public final void applyTunnel() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callTunnel(inputPath, baseDir+"tmpout.bmp", 255, 60, 130);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * トイ加工
	 */
	public final void applyToy() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callToy(inputPath, baseDir+"tmpout.bmp", 1, 120, 20);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * フラフ加工
	 */
	public final void applyFluff() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callFluff(inputPath, baseDir+"tmpout.bmp", 100, 8, 15);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * フード加工
	 */
	public final void applyFood() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callFood(inputPath, baseDir+"tmpout.bmp", 5, 45, 5);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ファンタジー加工
	 */
	public final void applyFantasy() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callFantasy(inputPath, baseDir+"tmpout.bmp", 10, 10, 30);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * フレア加工
	 */
	public final void applyFlare() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callFlare(inputPath, baseDir+"tmpout.bmp", 0, 20, 30);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * 美白２加工
	 */
	public final void applyWhitening2() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callWhitening2(inputPath, baseDir+"tmpout.bmp", 5, 140, 35);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * パレハイライト加工
	 */
	public final void applyPaleHighlight() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callPaleHighlight(inputPath, baseDir+"tmpout.bmp", 1, 140, 35);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ポスター化加工
	 */
	public final void applyPosterization2() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callPosterization2(inputPath, baseDir+"tmpout.bmp", 2, 32,
					5);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * ネガ加工
	 */
	public final void applyNega() {
		try {
			if (state==1) {
				prepareInput();
			}
			// Takes no tuning values, only the two paths.
			int err = callNega(inputPath, baseDir+"tmpout.bmp");
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * HDR加工
	 */
	public final void applyHDR() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callHDR(inputPath, baseDir+"tmpout.bmp", 5, 0, 132);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * LOMO加工
	 */
	public final void applyLomo() {
		try {
			if (state==1) {
				prepareInput();
			}
			int err = callLomo(inputPath, baseDir+"tmpout.bmp",
					138, 0);
			if (err == -1) {
				throw new Exception(
						"exception happened in converting native images");
			}
		} catch (Exception e) {
			throw EffectHandler.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * 検査例外を宣言せずにそのまま呼び出し元へ投げる
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original exception, checked or not,
		// propagates unchanged. Callers write throw rethrow(e) with T as RuntimeException, which
		// the compiler accepts without a throws clause. The method never returns normally.
		throw (T) thrown;
	}
}

/*
 * Prepares storage on first launch. It creates the base, font and image folders, then opens the
 * database through the DatabaseHelper singleton.
 */
package apps.android.dita.parser;

import android.content.Context;

import java.io.File;

import apps.android.common.util.FontCatalog;
import apps.android.common.util.ImagePaths;
import apps.android.common.util.StorageUtil;
import apps.android.dita.common.DatabaseHelper;

/**
 * 初回起動時の初期処理: 作業フォルダとデータベースを用意する
 */
public class StartupHelper {
	private final Context context;

	public StartupHelper(Context context) {
		this.context = context;
	}

	public void runInitialSetup() {
		new File(StorageUtil.basePath).mkdirs();
		new File(FontCatalog.fontDir).mkdirs();
		new File(ImagePaths.imageDir).mkdirs();
		// Called for its side effect of opening the database. This class's name is passed as the
		// argument, and the return value is dropped.
		DatabaseHelper.getInstance(context).getDatabase(getClass().getName());
	}
}

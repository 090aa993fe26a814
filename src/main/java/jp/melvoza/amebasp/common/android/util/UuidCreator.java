/*
 * Keeps a random UUID in a file named "UUID" under the app's files directory and hands it out as a
 * stable install id. create writes the file if it is absent. getId also writes it if absent, then
 * caches the file's content in a static field. All public methods are synchronized on the class.
 */
package jp.melvoza.amebasp.common.android.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * UUID作成用クラス
 *
 */
public class UuidCreator {

  private static final String TAG = UuidCreator.class.getSimpleName();

  private static final String INSTALLATION = "UUID";

  /**
   * Holds the value read by getId; once set, later calls return it without touching the file, even
   * if the file is deleted.
   */
  private static String id = null;

  /**
   * UUIDファイルが存在するかチェックする.
   */
  public synchronized static boolean exists(Context context) {
    File installation = new File(context.getFilesDir(), INSTALLATION);
    return installation.exists();
  }

  /**
   * UUIDを作成し、ファイルに保存する
   */
  public synchronized static void create(Context context) {
    File installation = new File(context.getFilesDir(), INSTALLATION);
    if (!installation.exists()) {
      try {
        writeInstallationFile(installation);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * UUIDを取得する.
   */
  public synchronized static String getId(Context context) {
    if (id == null) {
      File installation = new File(context.getFilesDir(), INSTALLATION);
      try {
        if (!installation.exists()) {
          writeInstallationFile(installation);
        }
        id = readInstallationFile(installation);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return id;
  }

  /**
   * UUIDファイルの内容を読み込む
   *
   * @throws IOException
   */
  private static String readInstallationFile(File installation) throws IOException {
    byte[] bytes = FileUtils.readFileToByteArray(installation);
    // Decodes with the platform default charset; the UUID text is made of hex digits and dashes
    // only.
    return new String(bytes);
  }

  /**
   * UUIDをファイルに保存する
   *
   * @throws IOException
   */
  private static void writeInstallationFile(File installation) throws IOException {
    String uuid = UUID.randomUUID().toString();
    FileUtils.writeByteArrayToFile(installation, uuid.getBytes());
  }

}

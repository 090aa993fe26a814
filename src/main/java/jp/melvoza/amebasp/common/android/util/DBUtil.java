/*
 * Converts Java values to SQLite statement bindings and reads them back from a Cursor, storing
 * booleans as 0/1 and dates as epoch milliseconds, so getBoolean and getDate undo what bindObject
 * writes.
 */
package jp.melvoza.amebasp.common.android.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import jp.melvoza.amebasp.common.util.SerializationUtils;

public class DBUtil {
  private DBUtil() {}

  /**
   * The tests run in order, so a byte[] goes in as a raw blob before the Serializable check, and
   * any other serializable object becomes a serialized blob; serialization failures are rethrown
   * unchecked.
   */
  public static void bindObject(SQLiteStatement statement, int index, Object value) {
    if (value == null) {
      statement.bindNull(index);
    } else if (value instanceof String) {
      statement.bindString(index, (String) value);
    } else if (value instanceof Integer || value instanceof Long) {
      statement.bindLong(index, ((Number) value).longValue());
    } else if (value instanceof Float || value instanceof Double) {
      statement.bindDouble(index, ((Number) value).doubleValue());
    } else if (value instanceof Boolean) {
      if (((Boolean) value)) {
        statement.bindLong(index, 1L);
      } else {
        statement.bindLong(index, 0L);
      }
    } else if (value instanceof Date) {
      statement.bindLong(index, ((Date) value).getTime());
    } else if (value instanceof byte[]) {
      statement.bindBlob(index, (byte[]) value);
    } else if (value instanceof Serializable) {
      try {
        statement.bindBlob(index, SerializationUtils.serialize((Serializable) value));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    } else {
      // 不明なクラスはtoString()でStringとみなす
      statement.bindString(index, value.toString());
    }
  }

  public static void bindObjectArray(SQLiteStatement statement, Object[] objects) {
    for (int i = 0; i < objects.length; i++) {
      // SQLite bind indexes start at 1, so objects[0] binds to parameter 1.
      bindObject(statement, i + 1, objects[i]);
    }
  }

  public static void bindObjectList(SQLiteStatement statement, List<Object> objects) {
    bindObjectArray(statement, objects.toArray(new Object[0]));
  }

  public static boolean getBoolean(Cursor cursor, int index) {
    return intAsBoolean(cursor.getInt(index));
  }

  public static Date getDate(Cursor cursor, int index) {
    // The string read serves only as a null test: a NULL column gives null, and otherwise the
    // stored long becomes a Date, e.g. 0 gives the epoch.
    return cursor.getString(index) == null ? null : new Date(cursor.getLong(index));
  }

  public static boolean intAsBoolean(int value) {
    return value != 0;
  }

  public static int booleanAsInt(boolean value) {
    return (value) ? 1 : 0;
  }
}

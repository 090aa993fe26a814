/*
 * Converts a Serializable object to bytes and back with Java's object streams, wrapping IO and
 * class-lookup failures in RuntimeException so callers need no checked handling. Deserializing
 * null returns null, while serializing null still yields bytes, an encoded null.
 */
package jp.melvoza.amebasp.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Javaの直列化でオブジェクトとバイト配列を変換します。<br>
 * DBのNULLカラムを読み戻すため、nullはnullに変換します。
 */
public class SerializationUtils {

    private SerializationUtils() {
    }

    public static byte[] serialize(Serializable obj) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(obj);
            // Closing flushes the object stream's buffered bytes into baos; reading the array
            // before this would miss data.
            out.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return baos.toByteArray();
    }

    public static Object deserialize(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

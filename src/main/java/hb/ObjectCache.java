/*
 * Stores one object per file with Java serialization and uses the key directly as the file path.
 * read returns null for a missing file or for any failure to open or deserialize, and write logs
 * any failure and drops it, so neither method throws to its caller.
 */
package hb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

/** Objects kept in files: the key is the file's path. */
public class ObjectCache {
    public static Object read(String key) {
        File f = new File(key);
        if (!f.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.log("ObjectCache", "read " + key + ": " + e);
            return null;
        }
    }

    public static void write(Object o, String key) {
        File f = new File(key);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            // An object that is not Serializable makes this cast throw ClassCastException, which
            // the catch logs. A null object is written as a null that read returns as null.
            out.writeObject((Serializable) o);
        } catch (Exception e) {
            Logger.log("ObjectCache", "write " + key + ": " + e);
        }
    }

    @SuppressWarnings("rawtypes")
    public static List readList(String key) {
        Object o = read(key);
        // A stored object that is not a List gives null, the same as no file.
        return o instanceof List ? (List) o : null;
    }

    @SuppressWarnings("rawtypes")
    public static void writeList(List list, String key) {
        // The list is copied into an ArrayList before it is written, and a null list is written as
        // null.
        write(list == null ? null : new ArrayList(list), key);
    }
}

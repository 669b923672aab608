/*
 * Tells whether a path names an existing regular file; null gives false.
 */
package tools;

import java.io.File;

/**
 * File checks.
 */
public class FileUtils {

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }
}

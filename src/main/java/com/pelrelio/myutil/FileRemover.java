/*
 * Deletes the file at the given path, and does nothing for a null path.
 */
package com.pelrelio.myutil;

import java.io.File;

/**
 * Deletes files.
 */
public class FileRemover {

    public static void delete(String path) {
        if (path != null) {
            new File(path).delete();
        }
    }
}

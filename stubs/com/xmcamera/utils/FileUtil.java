// Stand-in for the camera SDK's file helper (not served by any registry).
package com.xmcamera.utils;

import java.io.File;

public class FileUtil {
    /** Creates the folder and its parents; true when it exists afterwards. */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}

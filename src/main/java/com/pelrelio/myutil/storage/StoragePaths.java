/*
 * Works out, and mostly creates, the directories used for records, captures, cloud files,
 * thumbnails, alarm images and downloads. Paths sit under the external storage root, or under the
 * internal files directory when external storage is not mounted. init stores the application
 * context, which every base-directory getter dereferences, so it must run before any other method.
 * The base paths are cached in static fields on first use. Most sub-directory getters call
 * ensureDir and return the path even when creation fails.
 */
package com.pelrelio.myutil.storage;

import android.content.Context;
import android.os.Environment;

import com.pelrelio.myutil.DateFormats;
import com.pelrelio.myutil.TimeUtils;
import com.xmcamera.utils.FileUtil;
import com.xmcamera.utils.log.XmLogger;

import java.io.File;
import java.util.Calendar;

public class StoragePaths {

    private static Context appContext;
    private static String externalRoot;

    private static String filesDir;
    private static String cacheDir;
    private static String externalCacheDir;

    private static String thumbnailDir;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        // Resolves the three base directories ahead of time. An exception, such as a null external
        // cache directory, is swallowed, and the field stays null so a later getter call tries
        // again.
        try {
            //初始化下保存的路径
            getFilesDir();
            getCacheDir();
            getExternalCacheDir();
        } catch (Exception e) {
        }
    }

    /**
     * 手机外部存储目录，如果外部存储未挂载，
     * 那么外部存储等同于内部存储
     * @return
     */
    public static String getExternalRoot() {
        // Resolved once and cached, so mounting or unmounting storage later does not change the
        // result.
        if (externalRoot == null) {
            // "mounted" is the value of Environment.MEDIA_MOUNTED.
            if ("mounted".equals(Environment.getExternalStorageState())) {
                externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
            } else {
                externalRoot = getFilesDir();
            }
        }
        return externalRoot;
    }

    public static String getFilesDir() {
        if (filesDir == null) {
            filesDir = appContext.getFilesDir().getAbsolutePath();
        }
        return filesDir;
    }

    public static String getCacheDir() {
        if (cacheDir == null) {
            cacheDir = appContext.getCacheDir().getAbsolutePath();
        }
        return cacheDir;
    }

    public static String getExternalCacheDir() {
        if (externalCacheDir == null) {
            externalCacheDir = appContext.getExternalCacheDir().getAbsolutePath();
        }
        return externalCacheDir;
    }

    public static boolean ensureDir(String path) {
        File file = new File(path);
        // Any existing path counts as success, even a plain file. mkdirs also creates missing
        // parent directories.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                XmLogger.info("io", "create file failured:" + path);
                return false;
            }
        }
        return true;
    }

    public static String getRecordDir(String uid) {
        // Example: root /sdcard and uid abc give /sdcard/ipc360Pro/Record/abc.
        String path = getExternalRoot() + File.separator + "ipc360Pro/Record/" + uid;
        ensureDir(path);
        return path;
    }

    public static String getTemporaryDir() {
        String path = getExternalRoot() + File.separator + "ipc360Pro/Record/Temporary";
        ensureDir(path);
        return path;
    }

    public static String getLanDeviceDir(String uid) {
        String path = getExternalRoot() + File.separator + "ipc360Pro" + File.separator + "LanDevices" + File.separator + uid;
        FileUtil.createDirs(path);
        return path;
    }


    public static String getCaptureDir(String uid) {
        String path = getExternalRoot() + File.separator + "ipc360Pro/Capture/" + uid;
        ensureDir(path);
        return path;
    }

    public static String getPtzDir(String uid) {
        String path = getExternalRoot() + File.separator + "ipc360Pro/PTZ/" + uid;
        ensureDir(path);
        return path;
    }

    public static String getCaptureSubDir(String uid, int type) {
        // Example: uid abc and type 2 give .../ipc360Pro/Capture/abc/2; ensureDir is also applied
        // to the parent directory through getCaptureDir.
        String path = getCaptureDir(uid) + File.separator + type;
        ensureDir(path);
        return path;
    }

    public static String getCloudDir() {
        String path = getExternalRoot() + File.separator + "ipc360Pro/Cloud";
        ensureDir(path);
        return path;
    }

    public static String getCloudSubDir(String uid, int videoType, String ext) {
        // Example: uid abc, videoType 1 and ext "mp4" give .../ipc360Pro/Cloud/abc/1/mp4.
        String path = getCloudDir() + File.separator + uid + File.separator + videoType + File.separator + ext;
        ensureDir(path);
        return path;
    }

    public static String getCloudTempDir() {
        String path = getExternalRoot() + File.separator + "ipc360Pro" + File.separator + "CloudTemp";
        ensureDir(path);
        return path;
    }

    public static String getCloudFileName(Calendar calendar) {
        // Converts the calendar's milliseconds to seconds before DateFormats formats them, so the
        // file name depends only on the calendar's time.
        return DateFormats.format(TimeUtils.toSeconds(calendar.getTimeInMillis()));
    }

    public static String getCloudTempPath(Calendar calendar) {
        return getCloudTempDir() + File.separator + getCloudFileName(calendar);
    }

    public static String getThumbnailDir() {
        if (thumbnailDir == null) {
            // Kept under the internal files directory, so it does not depend on external storage
            // and is cached after its first creation.
            thumbnailDir = getFilesDir() + "/thumnail";
            ensureDir(thumbnailDir);
        }
        return thumbnailDir;
    }

    public static String getThumbnailSubDir(int unitIndex) {
        String path = getThumbnailDir() + File.separator + unitIndex;
        File pFile = new File(path);
        if (!pFile.exists()) {
            // Creates the directory directly and ignores the mkdirs result.
            pFile.mkdirs();
        }
        return path;
    }

    public static String getAppDownloadDir() {
        String path = getExternalCacheDir() + "/appdownloadapk";
        ensureDir(path);
        return path;
    }

    public static String getAlarmImgDir() {
        String path = getExternalRoot() + File.separator + "ipc360Pro/alarmImg";
        ensureDir(path);
        return path;
    }

    public static String findCapturedImage(String through, int unitIndex) {
        // Keeps only the text before the first dot: "1700.mp4" with unitIndex 3 looks for
        // .../thumnail/3/1700.jpg. Returns "" when the file is missing, and creates the
        // subdirectory as a side effect.
        String fileName = through.split("\\.")[0];
        String path = getThumbnailSubDir(unitIndex) + File.separator + fileName + ".jpg";
        return new File(path).exists() ? path : "";
    }

    public static String getTfIndexPath(int videoType, int channel, long timePoint) {
        // Example: videoType 1, channel 0 and timePoint 1600 give Cloud/TFIndex/1_0_1600.index.
        String file = videoType + "_" + channel + "_" + timePoint + ".index";
        String path = getCloudDir() + File.separator + "TFIndex";
        ensureDir(path);
        return path + File.separator + file;
    }

    public static String getAlarmPicDir(int videoType, int alarmType) {
        String path = getExternalRoot() + File.separator + "ipc360Pro/AlarmPic/" + videoType + File.separator + alarmType;
        ensureDir(path);
        return path;
    }

    public static String getCloudOrderDir(int videoType) {
        String path = getExternalRoot() + File.separator + "ipc360Pro" + File.separator + "CloudOrder" + File.separator + videoType;
        ensureDir(path);
        return path;
    }
}

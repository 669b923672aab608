/*
 * Copies the bytes at a URL into a file on a new thread named "ImageDownloader", so download
 * returns at once and the listener is called from that worker thread, not the caller's. The
 * listener hears onSuc(true) only after the whole body is written, or onErr with ERR_DOWNLOAD for
 * any exception, such as a failed connect, read or write.
 */
package download;

import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.sysInterface.OnXmListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an image to a file on a worker thread; the listener hears true, or the error. */
public class ImageDownloader {
    public static final int ERR_DOWNLOAD = 900;

    public static void download(final String url, final String path, final OnXmListener<Boolean> listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(path);
                    // A bare file name has no parent and skips this; otherwise mkdirs lets
                    // FileOutputStream create the file in a folder that does not exist yet.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        // read returns -1 at the end of the stream, and the > 0 test stops the
                        // loop there.
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        conn.disconnect();
                    }
                    listener.onSuc(true);
                } catch (Exception e) {
                    listener.onErr(new XmErrInfo(ERR_DOWNLOAD, 0));
                }
            }
        }, "ImageDownloader").start();
    }
}

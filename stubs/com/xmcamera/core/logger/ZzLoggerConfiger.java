// Stand-in for the camera SDK's logger configuration (not served by any registry).
package com.xmcamera.core.logger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/** Holds where the SDK's own log lines go: appended to the log file and handed to the callback. */
public class ZzLoggerConfiger {
    private String logPath;
    private LogCallback callback;

    public synchronized ZzLoggerConfiger setLogPath(String path) {
        this.logPath = path;
        return this;
    }

    public synchronized ZzLoggerConfiger setLogCallback(LogCallback callback) {
        this.callback = callback;
        return this;
    }

    /** Used by the stand-in to write one log line. */
    public void log(String line) {
        String path;
        LogCallback cb;
        synchronized (this) {
            path = logPath;
            cb = callback;
        }
        if (path != null && !path.isEmpty()) {
            try (Writer w = new FileWriter(path, true)) {
                w.write(line);
                w.write('\n');
            } catch (IOException ignored) {
                // the log file is best effort
            }
        }
        if (cb != null) {
            cb.onLog(line);
        }
    }
}

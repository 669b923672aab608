// Stand-in for the cameras' media side behind the camera SDK: live stream, snapshot, recording, talk, lamp (not served by any registry).
package com.xmcamera.core.sys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.xmcamera.core.model.XmDevice;
import com.xmcamera.core.model.XmErrInfo;
import com.xmcamera.core.model.XmLedBright;
import com.xmcamera.core.model.XmStreamMode;
import com.xmcamera.core.sysInterface.OnXmListener;
import com.xmcamera.core.sysInterface.OnXmSimpleListener;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The media state of each camera of the signed-in account, read once from its device entry in the settings file:
 * "brightness" (lamps only, device
 * scale 0..255), "stream" (an XmStreamMode name, default ModeHd), "ipcTalking" (someone else talks on it).
 * Callbacks come on the main thread after the state changed.
 */
final class XmPlayMedia {
    static final int ERR_ID_MEDIA = 9;
    static final long ERR_NO_DEVICE = 90001;
    static final long ERR_OFFLINE = 90002;
    static final long ERR_NOT_PLAYING = 90003;
    static final long ERR_NOT_SUPPORTED = 90004;
    static final long ERR_IO = 90005;

    /** One camera's media state. */
    static final class Camera {
        Integer brightness;
        boolean brightnessCached;
        XmStreamMode stream = XmStreamMode.ModeHd;
        boolean ipcTalking;
    }

    private final XmSdkManager sdk;
    private final Map<Integer, Camera> cameras = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    XmPlayMedia(XmSdkManager sdk) {
        this.sdk = sdk;
    }

    /** The camera's state, or null when the signed-in account has no such camera. */
    synchronized Camera camera(int cameraId) {
        Camera c = cameras.get(cameraId);
        if (c != null) {
            return c;
        }
        JSONObject json = null;
        synchronized (sdk) {
            XmSdkManager.AccountState acc = sdk.curAccountState();
            if (acc != null) {
                for (JSONObject d : acc.devices) {
                    if (d.optInt("cameraId") == cameraId) {
                        json = d;
                    }
                }
            }
        }
        if (json == null) {
            return null;
        }
        c = new Camera();
        if (json.has("brightness")) {
            c.brightness = json.optInt("brightness");
        }
        if (json.has("stream")) {
            c.stream = XmStreamMode.valueOf(json.optString("stream"));
        }
        c.ipcTalking = json.optBoolean("ipcTalking", false);
        cameras.put(cameraId, c);
        return c;
    }

    /** 0 when the camera can stream now, else the error code. */
    long checkOnline(int cameraId) {
        XmDevice d = sdk.xmFindDevice(cameraId);
        if (d == null || camera(cameraId) == null) {
            return ERR_NO_DEVICE;
        }
        return d.isOnline() ? 0 : ERR_OFFLINE;
    }

    void post(Runnable r) {
        main.post(r);
    }

    void ok(final OnXmSimpleListener l) {
        if (l != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onSuc();
                }
            });
        }
    }

    void err(final OnXmSimpleListener l, long code) {
        final XmErrInfo info = new XmErrInfo(ERR_ID_MEDIA, code);
        if (l != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onErr(info);
                }
            });
        }
    }

    <T> void answer(final OnXmListener<T> l, final T value, long code) {
        if (l == null) {
            return;
        }
        final XmErrInfo info = new XmErrInfo(ERR_ID_MEDIA, code);
        post(new Runnable() {
            @Override
            public void run() {
                if (info.errCode == 0) {
                    l.onSuc(value);
                } else {
                    l.onErr(info);
                }
            }
        });
    }

    /** Writes a snapshot of the live picture (a plain grey frame: nothing is decoded). */
    static void writeSnapshot(String path) throws IOException {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        Bitmap bmp = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    /** Writes the recorded clip's file (the stand-in keeps no video, only what was recorded from where). */
    static void writeRecording(String path, String what) throws IOException {
        File f = new File(path);
        File dir = f.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot make " + dir);
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(what.getBytes("UTF-8"));
        }
    }

    // ------------------------------------------------------------------ info manager: lamp

    void resetCache(int cameraId) {
        Camera c = camera(cameraId);
        if (c != null) {
            synchronized (c) {
                c.brightnessCached = false;
            }
        }
    }

    void getBrightness(int cameraId, OnXmListener<XmLedBright> l) {
        Camera c = camera(cameraId);
        long code = checkOnline(cameraId);
        XmLedBright b = null;
        if (code == 0 && c.brightness == null) {
            code = ERR_NOT_SUPPORTED;
        } else if (code == 0) {
            synchronized (c) {
                c.brightnessCached = true;
                b = new XmLedBright();
                b.setValue(c.brightness);
                b.setValues(new int[]{c.brightness, 0, 0, 0, 0, 0});
            }
        }
        answer(l, b, code);
    }

    void setBrightness(int cameraId, int value, OnXmSimpleListener l) {
        Camera c = camera(cameraId);
        long code = checkOnline(cameraId);
        if (code == 0 && c.brightness == null) {
            code = ERR_NOT_SUPPORTED;
        }
        if (code != 0) {
            err(l, code);
            return;
        }
        synchronized (c) {
            c.brightness = Math.max(0, Math.min(XmLedBright.DEVICE_MAX, value));
        }
        ok(l);
    }

    /** The lamp's brightness as the device holds it, or null (seeding/reading for tests and runs). */
    Integer brightnessOf(int cameraId) {
        Camera c = camera(cameraId);
        return c == null ? null : c.brightness;
    }
}

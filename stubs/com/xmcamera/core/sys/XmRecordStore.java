// Stand-in for the camera SDK's recordings, TF cards and cloud storage of the cameras (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmCloudInfo;
import com.xmcamera.core.model.XmRemoteFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cameras' recordings from the settings file's accounts[].devices[].recordings [{"begin", "end" (epoch s),
 * "type", "store": "tf" | "cloud" | "both"}]; TF card and cloud order are the device state's. The cloud keeps one index object per camera and day ("<yyyy-MM-dd>/<key>"):
 * one line "begin end type" per recording; an upload replaces it.
 */
final class XmRecordStore {
    private final XmSdkManager sdk;
    private final Map<String, String> cloudObjects = new HashMap<>();

    XmRecordStore(XmSdkManager sdk) {
        this.sdk = sdk;
    }

    /** The camera's JSON in the signed-in account, or null; caller holds the SDK lock. */
    JSONObject camera(int cameraId) {
        XmSdkManager.AccountState acc = sdk.curAccountState();
        if (acc == null) {
            return null;
        }
        for (JSONObject d : acc.devices) {
            if (d.optInt("cameraId") == cameraId) {
                return d;
            }
        }
        return null;
    }

    boolean isOnline(int cameraId) {
        com.xmcamera.core.model.XmDevice d = sdk.xmFindDevice(cameraId);
        return d != null && d.isOnline();
    }

    /** The camera's TF card (its device state); caller holds the SDK lock. */
    boolean hasTfCard(int cameraId) {
        com.xmcamera.core.model.XmDevice d = sdk.xmFindDevice(cameraId);
        return d != null && sdk.deviceState(d).tfCard;
    }

    private List<JSONObject> recordings(JSONObject cam, String store) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray recs = cam.optJSONArray("recordings");
        for (int i = 0; recs != null && i < recs.length(); i++) {
            JSONObject r = recs.optJSONObject(i);
            String s = r.optString("store", "tf");
            if (s.equals(store) || s.equals("both")) {
                list.add(r);
            }
        }
        return list;
    }

    /** The TF-card recordings that overlap [begin, end] (epoch s), oldest first. */
    List<XmRemoteFile> tfFiles(JSONObject cam, long begin, long end) {
        List<XmRemoteFile> list = new ArrayList<>();
        for (JSONObject r : recordings(cam, "tf")) {
            if (r.optLong("end") >= begin && r.optLong("begin") <= end) {
                list.add(new XmRemoteFile(r.optLong("begin"), r.optLong("end"), r.optInt("type")));
            }
        }
        return list;
    }

    /** The cloud object's content: uploaded, or built from the cloud recordings of the path's day. */
    String cloudObject(int cameraId, JSONObject cam, String cloudPath) {
        String key = cameraId + "/" + cloudPath;
        String content = cloudObjects.get(key);
        if (content != null) {
            return content;
        }
        long dayStart;
        try {
            String day = cloudPath.substring(0, cloudPath.indexOf('/'));
            dayStart = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime() / 1000;
        } catch (ParseException | RuntimeException e) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (JSONObject r : recordings(cam, "cloud")) {
            long begin = r.optLong("begin");
            if (begin >= dayStart && begin < dayStart + 86400) {
                sb.append(begin).append(' ').append(r.optLong("end")).append(' ').append(r.optInt("type")).append('\n');
            }
        }
        return sb.toString();
    }

    void putCloudObject(int cameraId, String cloudPath, String content) {
        cloudObjects.put(cameraId + "/" + cloudPath, content);
    }

    static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    static void write(String path, String content) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /** The index file's entries that begin within [start, end]. */
    static List<XmCloudInfo> parse(String content, long start, long end) {
        List<XmCloudInfo> list = new ArrayList<>();
        for (String line : content.split("\n")) {
            String[] p = line.trim().split(" ");
            if (p.length == 3) {
                long b = Long.parseLong(p[0]);
                if (b >= start && b <= end) {
                    list.add(new XmCloudInfo(b, Long.parseLong(p[1]), Integer.parseInt(p[2])));
                }
            }
        }
        return list;
    }

    /** The index file without the entries that lie within [start, end]. */
    static String remove(String content, long start, long end) {
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\n")) {
            String[] p = line.trim().split(" ");
            if (p.length == 3 && Long.parseLong(p[0]) >= start && Long.parseLong(p[1]) <= end) {
                continue;
            }
            if (!line.trim().isEmpty()) {
                sb.append(line.trim()).append('\n');
            }
        }
        return sb.toString();
    }
}

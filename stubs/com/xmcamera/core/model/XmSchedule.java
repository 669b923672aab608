// Stand-in for the camera SDK's device schedule model (not served by any registry).
package com.xmcamera.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** A device's on/off schedule. onlyGet 1 asks xmSchedule to read it, 0 to write the items. */
public class XmSchedule implements Parcelable {
    private int cameraId, userId, ver, onlyGet;
    private String extern, ext;
    private List<XmScheduleDetails> items = new ArrayList<>();

    public XmSchedule() {
    }

    public XmSchedule(int cameraId, int userId, int ver, int onlyGet, String extern, String ext,
                      List<XmScheduleDetails> items) {
        this.cameraId = cameraId;
        this.userId = userId;
        this.ver = ver;
        this.onlyGet = onlyGet;
        this.extern = extern;
        this.ext = ext;
        this.items = items;
    }

    public int getCameraId() { return cameraId; }
    public int getUserId() { return userId; }
    public int getVer() { return ver; }
    public int getOnlyGet() { return onlyGet; }
    public String getExtern() { return extern; }
    public String getExt() { return ext; }
    public List<XmScheduleDetails> getItems() { return items; }

    public void setCameraId(int cameraId) { this.cameraId = cameraId; }
    public void setOnlyGet(int onlyGet) { this.onlyGet = onlyGet; }
    public void setItems(List<XmScheduleDetails> items) { this.items = items; }

    @Override
    public String toString() {
        return "XmSchedule{camera=" + cameraId + " onlyGet=" + onlyGet + " items=" + items + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(cameraId);
        out.writeInt(userId);
        out.writeInt(ver);
        out.writeInt(onlyGet);
        out.writeString(extern);
        out.writeString(ext);
        out.writeTypedList(items);
    }

    public static final Creator<XmSchedule> CREATOR = new Creator<XmSchedule>() {
        @Override
        public XmSchedule createFromParcel(Parcel in) {
            int cameraId = in.readInt();
            int userId = in.readInt();
            int ver = in.readInt();
            int onlyGet = in.readInt();
            String extern = in.readString();
            String ext = in.readString();
            List<XmScheduleDetails> items = new ArrayList<>();
            in.readTypedList(items, XmScheduleDetails.CREATOR);
            return new XmSchedule(cameraId, userId, ver, onlyGet, extern, ext, items);
        }

        @Override
        public XmSchedule[] newArray(int size) {
            return new XmSchedule[size];
        }
    };
}

// Stand-in for the camera SDK's schedule entry model (not served by any registry).
package com.xmcamera.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** One on/off entry: day flags 0/1, minutes since midnight. Equal when every field is equal. */
public class XmScheduleDetails implements Parcelable {
    private int sunday, monday, tuesday, wednesday, thursday, friday, saturday;
    private int occupied, active;
    private String extern;
    private int startMinute, endMinute;
    private String ext;

    public XmScheduleDetails() {
    }

    public XmScheduleDetails(int sunday, int monday, int tuesday, int wednesday, int thursday, int friday,
                             int saturday, int occupied, int active, String extern, int startMinute, int endMinute,
                             String ext) {
        this.sunday = sunday;
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.occupied = occupied;
        this.active = active;
        this.extern = extern;
        this.startMinute = startMinute;
        this.endMinute = endMinute;
        this.ext = ext;
    }

    public int getSunday() { return sunday; }
    public int getMonday() { return monday; }
    public int getTuesday() { return tuesday; }
    public int getWednesday() { return wednesday; }
    public int getThursday() { return thursday; }
    public int getFriday() { return friday; }
    public int getSaturday() { return saturday; }
    public int getOccupied() { return occupied; }
    public int getActive() { return active; }
    public String getExtern() { return extern; }
    public int getStartMinute() { return startMinute; }
    public int getEndMinute() { return endMinute; }
    public String getExt() { return ext; }

    public void setSunday(int v) { sunday = v; }
    public void setMonday(int v) { monday = v; }
    public void setTuesday(int v) { tuesday = v; }
    public void setWednesday(int v) { wednesday = v; }
    public void setThursday(int v) { thursday = v; }
    public void setFriday(int v) { friday = v; }
    public void setSaturday(int v) { saturday = v; }
    public void setActive(int v) { active = v; }
    public void setStartMinute(int v) { startMinute = v; }
    public void setEndMinute(int v) { endMinute = v; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmScheduleDetails)) {
            return false;
        }
        XmScheduleDetails d = (XmScheduleDetails) o;
        return sunday == d.sunday && monday == d.monday && tuesday == d.tuesday && wednesday == d.wednesday
                && thursday == d.thursday && friday == d.friday && saturday == d.saturday
                && occupied == d.occupied && active == d.active && startMinute == d.startMinute
                && endMinute == d.endMinute && Objects.equals(extern, d.extern) && Objects.equals(ext, d.ext);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sunday, monday, tuesday, wednesday, thursday, friday, saturday, occupied, active,
                extern, startMinute, endMinute, ext);
    }

    @Override
    public String toString() {
        return "XmScheduleDetails{" + startMinute + "-" + endMinute + " active=" + active + " days=" + sunday + monday
                + tuesday + wednesday + thursday + friday + saturday + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeIntArray(new int[]{sunday, monday, tuesday, wednesday, thursday, friday, saturday, occupied, active,
                startMinute, endMinute});
        out.writeString(extern);
        out.writeString(ext);
    }

    public static final Creator<XmScheduleDetails> CREATOR = new Creator<XmScheduleDetails>() {
        @Override
        public XmScheduleDetails createFromParcel(Parcel in) {
            int[] v = in.createIntArray();
            String extern = in.readString();
            String ext = in.readString();
            return new XmScheduleDetails(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], extern, v[9], v[10],
                    ext);
        }

        @Override
        public XmScheduleDetails[] newArray(int size) {
            return new XmScheduleDetails[size];
        }
    };
}

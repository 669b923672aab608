// Stand-in for the camera SDK's device schedule storage (not served by any registry).
package com.xmcamera.core.sys;

import com.xmcamera.core.model.XmSchedule;
import com.xmcamera.core.model.XmScheduleDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each camera of the signed-in account keeps a list of schedule entries, first read from its "schedule" array in
 * the settings file ({"start":540,"end":1080,"days":127,"active":1}, days bit 0 = Monday .. bit 5 = Saturday, bit 6
 * = Sunday). A write replaces the whole list with the items sent.
 */
class XmScheduleStore {
    private final XmSdkManager sdk;
    private final Map<JSONObject, List<XmScheduleDetails>> lists = new IdentityHashMap<>();

    XmScheduleStore(XmSdkManager sdk) {
        this.sdk = sdk;
    }

    /** Caller holds the SDK lock. Null for a camera the current account does not have. */
    XmSchedule schedule(XmSchedule request) {
        JSONObject dev = sdk.findCurrentDevice(request.getCameraId());
        if (dev == null) {
            return null;
        }
        List<XmScheduleDetails> list = lists.get(dev);
        if (list == null) {
            list = read(dev.optJSONArray("schedule"));
            lists.put(dev, list);
        }
        if (request.getOnlyGet() != 1) {
            list.clear();
            for (XmScheduleDetails d : request.getItems()) {
                list.add(copy(d));
            }
        }
        List<XmScheduleDetails> out = new ArrayList<>();
        for (XmScheduleDetails d : list) {
            out.add(copy(d));
        }
        return new XmSchedule(request.getCameraId(), request.getUserId(), request.getVer(), 1, request.getExtern(),
                request.getExt(), out);
    }

    private static List<XmScheduleDetails> read(JSONArray arr) {
        List<XmScheduleDetails> list = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            int days = o.optInt("days", 127);
            list.add(new XmScheduleDetails(bit(days, 6), bit(days, 0), bit(days, 1), bit(days, 2), bit(days, 3),
                    bit(days, 4), bit(days, 5), 0, o.optInt("active", 1), null, o.optInt("start"), o.optInt("end"),
                    null));
        }
        return list;
    }

    private static int bit(int mask, int b) {
        return (mask >> b) & 1;
    }

    private static XmScheduleDetails copy(XmScheduleDetails d) {
        return new XmScheduleDetails(d.getSunday(), d.getMonday(), d.getTuesday(), d.getWednesday(), d.getThursday(),
                d.getFriday(), d.getSaturday(), d.getOccupied(), d.getActive(), d.getExtern(), d.getStartMinute(),
                d.getEndMinute(), d.getExt());
    }
}

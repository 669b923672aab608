package com.pelrelio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A device's QR code: "p:" then '#'-separated fields. A field starting with 'T' is the device type
 * (Tv camera, Ts, Tl lamp, Tp socket, T4 4G camera), one starting with 'A' an add type (Aw wired,
 * Aa AP, Ab smart AP, ...), in the order the device prefers them; any other field is the model
 * (for a 4G camera 'N' and its 16-character id).
 */
public class XmQRcodeParseInfo {
    private String mDeviceType = "";
    private String mDeviceModel = "";
    private final List<String> mAddTypeList = new ArrayList<>();

    public static XmQRcodeParseInfo ParseFromString(String text) {
        XmQRcodeParseInfo info = new XmQRcodeParseInfo();
        String body = text.startsWith("p:") ? text.substring(2) : text;
        for (String field : body.split("#")) {
            if (field.isEmpty()) {
                continue;
            }
            if (field.charAt(0) == 'T' && info.mDeviceType.isEmpty()) {
                info.mDeviceType = field;
            } else if (field.charAt(0) == 'A') {
                info.mAddTypeList.add(field);
            } else if (info.mDeviceModel.isEmpty()) {
                info.mDeviceModel = field;
            }
        }
        return info;
    }

    public String getmDeviceType() {
        return mDeviceType;
    }

    public String getmDeviceModel() {
        return mDeviceModel;
    }

    public List<String> getmAddTypeList() {
        return mAddTypeList;
    }
}

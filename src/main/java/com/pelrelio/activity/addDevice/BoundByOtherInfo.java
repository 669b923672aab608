package com.pelrelio.activity.addDevice;

/**
 * A device that another account has bound: its uuid and that account's name.
 */
public class BoundByOtherInfo {
    public final String uuid;
    public final String name;

    public BoundByOtherInfo(String uuid, String name) {
        this.uuid = uuid;
        this.name = name;
    }
}

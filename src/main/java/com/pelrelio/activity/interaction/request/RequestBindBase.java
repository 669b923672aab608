/*
 * Carries the state of a device-binding request between screens, either as a Bundle through
 * BundleConvertible or as a Parcelable. toBundle and loadFromBundle must stay in step by string
 * keys. writeToParcel and the Parcel constructor must stay in step by field order. parcelReserve
 * travels only in the parcel, not in the bundle. toString renders the fields as JSON through Gson.
 */
package com.pelrelio.activity.interaction.request;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import bundle.BundleConvertible;

import com.google.gson.Gson;

public class RequestBindBase implements BundleConvertible, Parcelable {

    public int cameraId;
    public int deviceType;
    public int bindWay;

    /**
     * Defaults to true for new objects, but loadFromBundle reads false when the key is missing.
     */
    public boolean needNext = true;
    public String failedWayAtLast = "";

    public int commonIntReserve;
    public String commonStrReserve = "";


    public RequestBindBase() {
    }

    public RequestBindBase(int deviceType) {
        this.deviceType = deviceType;
    }


    public RequestBindBase(int deviceType, int bindWay) {
        this.deviceType = deviceType;
        this.bindWay = bindWay;
    }

    public RequestBindBase(int deviceType, int bindWay, int cameraId) {
        this.deviceType = deviceType;
        this.bindWay = bindWay;
        this.cameraId = cameraId;
    }

    /**
     * Fills the fields from a bundle built by toBundle; a null bundle throws.
     */
    public RequestBindBase(Bundle inBundle) {
        loadFromBundle(inBundle);
    }


    public int getCommonIntReserve() {
        return commonIntReserve;
    }

    public void setCommonIntReserve(int commonIntReserve) {
        this.commonIntReserve = commonIntReserve;
    }

    public void setCommonStrReserve(String commonStrReserve) {
        this.commonStrReserve = commonStrReserve;
    }

    public void setFailedWayAtLast(String failedWayAtLast) {
        this.failedWayAtLast = failedWayAtLast;
    }

    public void setNeedNext(boolean needNext) {
        this.needNext = needNext;
    }

    /**
     * Missing keys fall back to 0, false or null instead of the field initializers, so needNext
     * becomes false and the two strings become null.
     */
    public void loadFromBundle(Bundle inBundle) {
        this.cameraId = inBundle.getInt("cameraId");
        this.deviceType = inBundle.getInt("deviceType");
        this.bindWay = inBundle.getInt("bindWay");
        this.needNext = inBundle.getBoolean("needNext");
        this.failedWayAtLast = inBundle.getString("failedWayAtLast");
        this.commonIntReserve = inBundle.getInt("commonIntReserve");
        this.commonStrReserve = inBundle.getString("commonStrReserve");
    }

    @Override
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putInt("cameraId", cameraId);
        out.putInt("deviceType", deviceType);
        out.putInt("bindWay", bindWay);
        out.putBoolean("needNext", needNext);
        out.putString("failedWayAtLast", failedWayAtLast);
        out.putInt("commonIntReserve", commonIntReserve);
        out.putString("commonStrReserve", commonStrReserve);
        return out;
    }

    @Override
    public String toString() {

        Gson formatter = new Gson();

        // Gson writes every instance field, including parcelReserve, and skips the static CREATOR.
        return formatter.toJson(this);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly; a new field has to go in the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cameraId);
        dest.writeInt(this.deviceType);
        dest.writeInt(this.bindWay);
        // The boolean is stored as a byte, 1 or 0; any nonzero byte reads back as true.
        dest.writeByte(this.needNext ? (byte) 1 : (byte) 0);
        dest.writeString(this.failedWayAtLast);
        dest.writeInt(this.commonIntReserve);
        dest.writeString(this.commonStrReserve);
        dest.writeInt(this.parcelReserve);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected RequestBindBase(Parcel in) {
        this.cameraId = in.readInt();
        this.deviceType = in.readInt();
        this.bindWay = in.readInt();
        this.needNext = in.readByte() != 0;
        this.failedWayAtLast = in.readString();
        this.commonIntReserve = in.readInt();
        this.commonStrReserve = in.readString();
        this.parcelReserve = in.readInt();
    }

    /**
     * Used by the framework to rebuild single instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<RequestBindBase> CREATOR = new Parcelable.Creator<RequestBindBase>() {
        @Override
        public RequestBindBase createFromParcel(Parcel source) {
            return new RequestBindBase(source);
        }

        @Override
        public RequestBindBase[] newArray(int size) {
            return new RequestBindBase[size];
        }
    };

    /**
     * Carried only through the parcel; toBundle and loadFromBundle skip it, so it is 0 after a
     * bundle round trip.
     */
    public int parcelReserve;
}

/*
 * Plain holder of popup and button counters with get and set pairs, plus a toString that prints
 * all six fields.
 */
package com.pelrelio.model;

/**
 * Per-user counters of the cloud-storage guide dialog.
 */
public class CloudGuideLocalDataBean {

    /**
     * A String rather than a boolean; it has only a setter, so in this class it is read back only
     * through toString.
     */
    private String isLastPopupSuccess;
    /**
     * Also set-only; this class does not fix the unit of the time.
     */
    private long lastPopupTime;
    /**
     * The int counters start at 0 and change only through their setters; nothing in this class
     * increments them.
     */
    private int popupCount;
    private int clickCloseDialogBtnCount;
    private int clickCheckCloudBtnCount;
    private int loadImageFailedCount;

    public void setIsLastPopupSuccess(String isLastPopupSuccess) {
        this.isLastPopupSuccess = isLastPopupSuccess;
    }

    public void setLastPopupTime(long lastPopupTime) {
        this.lastPopupTime = lastPopupTime;
    }

    public int getPopupCount() {
        return popupCount;
    }

    public void setPopupCount(int popupCount) {
        this.popupCount = popupCount;
    }

    public int getClickCloseDialogBtnCount() {
        return clickCloseDialogBtnCount;
    }

    public void setClickCloseDialogBtnCount(int clickCloseDialogBtnCount) {
        this.clickCloseDialogBtnCount = clickCloseDialogBtnCount;
    }

    public int getClickCheckCloudBtnCount() {
        return clickCheckCloudBtnCount;
    }

    public void setClickCheckCloudBtnCount(int clickCheckCloudBtnCount) {
        this.clickCheckCloudBtnCount = clickCheckCloudBtnCount;
    }

    public int getLoadImageFailedCount() {
        return loadImageFailedCount;
    }

    public void setLoadImageFailedCount(int loadImageFailedCount) {
        this.loadImageFailedCount = loadImageFailedCount;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, including the two that have no getter.
        return "CloudGuideLocalDataBean{isLastPopupSuccess=" + isLastPopupSuccess + ", lastPopupTime=" + lastPopupTime
                + ", popupCount=" + popupCount + ", clickCloseDialogBtnCount=" + clickCloseDialogBtnCount
                + ", clickCheckCloudBtnCount=" + clickCheckCloudBtnCount + ", loadImageFailedCount=" + loadImageFailedCount + "}";
    }
}

// Stand-in for the camera SDK's calendar time model (not served by any registry).
package com.xmcamera.core.model;

/** A wall-clock time on the camera; month 1 to 12. */
public class XmShmTime {
    public int nYear;
    public int nMonth;
    public int nDay;
    public int nHour;
    public int nMinute;
    public int nSecond;

    public void setnYear(int v) {
        nYear = v;
    }

    public void setnMonth(int v) {
        nMonth = v;
    }

    public void setnDay(int v) {
        nDay = v;
    }

    public void setnHour(int v) {
        nHour = v;
    }

    public void setnMinute(int v) {
        nMinute = v;
    }

    public void setnSecond(int v) {
        nSecond = v;
    }
}

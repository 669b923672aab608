// Stand-in for the camera SDK's lamp control parameters (not served by any registry).
package com.xmcamera.core.model;

import java.util.HashMap;
import java.util.Map;

/** Lamp parameters: parameter number to value (parameter 1 = lamp mode). */
public class XmLampControl {
    private final Map<Integer, Integer> paras = new HashMap<>();

    public void addSingleLampPara(int para, int value) {
        paras.put(para, value);
    }

    /** The parameter's value, or -1 if it is not set. */
    public int getValue(int para) {
        Integer v = paras.get(para);
        return v == null ? -1 : v;
    }

    public Map<Integer, Integer> getParas() {
        return paras;
    }
}

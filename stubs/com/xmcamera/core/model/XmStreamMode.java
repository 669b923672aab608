// Stand-in for the camera SDK's stream quality modes (not served by any registry).
package com.xmcamera.core.model;

public enum XmStreamMode {
    ModeAdapter, ModeHd, ModeFluency, ModeFluency_DR, ModeFhd, Mode2K, Mode3MP, ModelUltraHD_DR
}

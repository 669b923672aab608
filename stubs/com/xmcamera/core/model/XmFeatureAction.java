// Stand-in for the camera SDK's device feature names (not served by any registry).
package com.xmcamera.core.model;

/** Features a device may have; the stand-in's state lists them per device. */
public enum XmFeatureAction {
    FEATURE_4G_Camera,
    FEATURE_Lens_Rotate_Camera,
    FEATURE_Zoom_Camera,
    Feature_360union,
    Feature_Brightness_A,
    Feature_Lamp_D,
    Feature_PIR,
    Feature_Vertical_Screen_H
}

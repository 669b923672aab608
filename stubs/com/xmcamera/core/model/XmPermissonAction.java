// Stand-in for the camera SDK's permission names (not served by any registry).
package com.xmcamera.core.model;

/** Actions a shared device's or sub-account's permissions may allow. */
public enum XmPermissonAction {
    Account_AddDev,
    Account_ModifyPsw,
    CloudFile_Buy,
    Ctrl_360Union,
    Ctrl_DeleteDevice,
    Ctrl_Playback,
    Ctrl_Schedulers,
    Ctrl_Share,
    Device_setActions
}

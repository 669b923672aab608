package com.pelrelio.activity.addDevice;

import com.pelrelio.base.BaseActivity;

/** The screen of resetting a camera; its code is not part of the build yet, the device list opens it. */
public class ResetDeviceActivity extends BaseActivity {
}

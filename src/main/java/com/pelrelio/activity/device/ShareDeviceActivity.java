package com.pelrelio.activity.device;

import com.pelrelio.base.BaseActivity;

/** The screen of sharing a camera; its code is not part of the build yet, the device list opens it. */
public class ShareDeviceActivity extends BaseActivity {
}

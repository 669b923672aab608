package com.pelrelio.activity.device;

import com.pelrelio.base.BaseActivity;

/** The screen of a lamp's settings; its code is not part of the build yet, the device list opens it. */
public class DeviceLampSettingActivity extends BaseActivity {
}

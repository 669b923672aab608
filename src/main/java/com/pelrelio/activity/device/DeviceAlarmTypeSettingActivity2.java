package com.pelrelio.activity.device;

import com.pelrelio.base.BaseActivity;

/** The screen of a camera's alarm types; its code is not part of the build yet, the device list opens it. */
public class DeviceAlarmTypeSettingActivity2 extends BaseActivity {
}

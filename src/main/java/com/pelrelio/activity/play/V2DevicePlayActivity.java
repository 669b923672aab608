package com.pelrelio.activity.play;

import com.pelrelio.base.BaseActivity;

/** The screen of live view; its code is not part of the build yet, the device list opens it. */
public class V2DevicePlayActivity extends BaseActivity {
}

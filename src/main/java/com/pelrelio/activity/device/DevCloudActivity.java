package com.pelrelio.activity.device;

import com.pelrelio.base.BaseActivity;

/** The screen of a camera's cloud recordings; its code is not part of the build yet, the device list opens it. */
public class DevCloudActivity extends BaseActivity {
}

package com.pelrelio.activity.photo;

import com.pelrelio.base.BaseActivity;

/** The screen of the 360 panorama; its code is not part of the build yet, the device list opens it. */
public class GotoUnionActivity extends BaseActivity {
}

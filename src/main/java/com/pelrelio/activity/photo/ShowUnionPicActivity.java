package com.pelrelio.activity.photo;

import com.pelrelio.base.BaseActivity;

/** The screen of a 360 panorama picture; its code is not part of the build yet, the device list opens it. */
public class ShowUnionPicActivity extends BaseActivity {
}

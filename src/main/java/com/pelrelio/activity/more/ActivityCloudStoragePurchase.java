package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/** The screen of the cloud-storage purchase page; its code is not part of the build yet, the device list opens it. */
public class ActivityCloudStoragePurchase extends BaseActivity {
}

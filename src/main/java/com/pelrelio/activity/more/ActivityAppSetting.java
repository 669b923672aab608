package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/**
 * The app settings screen; its screen is not in the code yet.
 */
public class ActivityAppSetting extends BaseActivity {
}

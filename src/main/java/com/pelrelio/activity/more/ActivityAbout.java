package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/**
 * The about screen; its screen is not in the code yet.
 */
public class ActivityAbout extends BaseActivity {
}

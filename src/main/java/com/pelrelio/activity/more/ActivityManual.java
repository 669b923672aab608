package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/**
 * The user manual; its screen is not in the code yet.
 */
public class ActivityManual extends BaseActivity {
}

package com.pelrelio.activity.photo;

import com.pelrelio.base.BaseActivity;

/**
 * The gallery of one album day (extra "media_day", "yyyy-MM-dd"); its screen is not in the code yet.
 */
public class V2PhotoActivity extends BaseActivity {
}

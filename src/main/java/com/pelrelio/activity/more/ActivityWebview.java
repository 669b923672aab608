package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/**
 * A web page (extras KEY_CODE_FLAG, KEY_CODE_URL, KEY_CODE_PARAM); its screen is not in the code yet.
 */
public class ActivityWebview extends BaseActivity {
}

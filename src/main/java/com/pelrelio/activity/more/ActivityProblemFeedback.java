package com.pelrelio.activity.more;

import com.pelrelio.base.BaseActivity;

/**
 * The feedback screen; its screen is not in the code yet.
 */
public class ActivityProblemFeedback extends BaseActivity {
}

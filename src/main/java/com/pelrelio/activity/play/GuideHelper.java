package com.pelrelio.activity.play;

import com.pelrelio.base.BaseActivity;

/** The first-use guide of the play screen, kept by the timeline for its host. */
public class GuideHelper {
    private final BaseActivity activity;

    public GuideHelper(BaseActivity activity) {
        this.activity = activity;
    }
}

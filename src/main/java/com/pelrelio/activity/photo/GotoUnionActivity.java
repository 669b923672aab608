package com.pelrelio.activity.photo;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * The page that offers a 360 camera's union view, opened when such a camera was just added
 * (extras isFromAddFinish and device_camera_id).
 */
public class GotoUnionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.goto_union_title);
        setContentView(text);
    }
}

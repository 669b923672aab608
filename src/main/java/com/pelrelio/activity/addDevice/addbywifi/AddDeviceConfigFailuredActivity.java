package com.pelrelio.activity.addDevice.addbywifi;

import android.os.Bundle;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * A page of the add-device flow that tells the user what to do next; back returns.
 */
public class AddDeviceConfigFailuredActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(48, 48, 48, 48);
        text.setText(R.string.add_device_failured);
        setContentView(text);
    }
}

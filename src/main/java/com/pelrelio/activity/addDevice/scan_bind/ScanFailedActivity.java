package com.pelrelio.activity.addDevice.scan_bind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

/**
 * Told that a scanned code names no device this app adds (extras Scan_Result, the text read, and
 * appname, the app that adds such a device, or empty). "Scan again" goes back to the scanner.
 */
public class ScanFailedActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_failed);
        String appname = getIntent().getStringExtra("appname");
        TextView failed = findViewById(R.id.tv_scan_failed);
        if (TextUtils.isEmpty(appname)) {
            failed.setText(R.string.scan_failed_text);
        } else {
            failed.setText(getString(R.string.scan_failed_use_app, appname));
        }
        ((TextView) findViewById(R.id.tv_scan_result)).setText(getIntent().getStringExtra("Scan_Result"));
        findViewById(R.id.btn_scan_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}

/*
 * Shows help for when the device's AP Wi-Fi cannot be joined, filling each message from a format
 * string with the device-type name passed in by the launching intent. onCreate sets the layout and
 * reads that name before calling initViews, which needs both.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;

public class BindApSelectHelpActivity extends BaseActivity {

    TextView tvStepFaq, tvCannotFindWifi, tvStep1, tvStep1_1, tvStep2, tvRebootPhone;

    String deviceTypeKey;

    @Override
    protected void initViews() {
        // Back returns to the bind page through onBackPressed.
        setBarTitle(R.string.having_trouble);
        this.findViewById(R.id.btn_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvStepFaq = findViewById(R.id.tv_step_faq);
        tvCannotFindWifi = findViewById(R.id.tv_cannot_find_wifi);
        tvStep1 = findViewById(R.id.tv_step1);
        tvStep1_1 = findViewById(R.id.tv_step1_1);
        tvStep2 = findViewById(R.id.tv_step2);
        tvRebootPhone = findViewById(R.id.tv_reboot_phone);
        tvStepFaq.setText(String.format(getResources().getString(R.string.have_trouble_when_install_the_camera), deviceTypeKey));
        tvCannotFindWifi.setText(String.format(getResources().getString(R.string.can_not_find_the_ap_wifi_in_list), deviceTypeKey));
        tvStep1.setText(String.format(getResources().getString(R.string.check_your_camera_wifi_info), deviceTypeKey));
        // This format string takes the device name twice.
        tvStep1_1.setText(String.format(getResources().getString(R.string.make_sure_the_camera_is_put_near_the_wifi), deviceTypeKey, deviceTypeKey));
        tvStep2.setText(String.format(getResources().getString(R.string.if_you_not_find_the_ap_wifi_again_you_need_reset_your_camera), deviceTypeKey));
        tvRebootPhone.setText(getResources().getString(R.string.if_failed_again_you_need_reboot_your_phone));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_select_help);
        // BindApSelect2Fragment supplies this key. An intent with no extras makes getExtras()
        // return null and this line throw; a missing key formats as "null".
        deviceTypeKey = this.getIntent().getExtras().getString("deviceTypeKey");
        initViews();
    }
}

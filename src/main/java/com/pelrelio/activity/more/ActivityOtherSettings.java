/*
 * Settings screen with two ad switches backed by stored values: one for personalized ads and one
 * for closing ads. The stored values are loaded first, then the switches are built and set to
 * them, and each switch writes its change back at once. The personalized switch also sets the
 * closed flag to its inverse, so both switches write the same AdHelper setting.
 */
package com.pelrelio.activity.more;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.switchbtn.PwSwitch;

import ads.AdHelper;

import hb.BindLogger;

import logging.Logger;

import r7.PrefsHelper;

public class ActivityOtherSettings extends BaseActivity {

    private PwSwitch adPersonalizedSwitch;
    private boolean adPersonalized = false;
    private boolean closeAd = false;
    /**
     * False as declared here, so initCloseAdSwitch hides the divider and the close-ad row unless
     * this is set before it runs.
     */
    private boolean closeAdVisible = false;

    private PwSwitch closeAdSwitch;
    private View firstDivider;
    private RelativeLayout closeAdLayout;

    private void initAdSwitch() {
        adPersonalizedSwitch = findViewById(R.id.ad_personalized_switch);
        adPersonalizedSwitch.setState(adPersonalized);
        adPersonalizedSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            @Override
            public void onStateChange(boolean isOn) {
                Logger.log("[ActivityOtherSettings]onStateChange ad_personalized_switch change to[" + isOn + "]");
                adPersonalized = isOn;
                adconfig.AdPrefs.setPersonalized(isOn);
                PrefsHelper.putBoolean(ActivityOtherSettings.this, "SP_KEY_AD_PERSONALIZED", isOn);
                // Turning personalization off marks ads closed, and turning it on marks them open;
                // for example, isOn=false stores false under SP_KEY_AD_PERSONALIZED and calls
                // setAdClosed(true).
                AdHelper.setAdClosed(ActivityOtherSettings.this,!adPersonalized);
            }
        });
    }

    private void initCloseAdSwitch() {
        firstDivider = findViewById(R.id.v_first_divider);
        closeAdLayout = findViewById(R.id.rl_close_ad);
        closeAdSwitch = findViewById(R.id.close_ad_switch);

        if (closeAdVisible) {
            firstDivider.setVisibility(View.VISIBLE);
            closeAdLayout.setVisibility(View.VISIBLE);
        } else {
            firstDivider.setVisibility(View.GONE);
            closeAdLayout.setVisibility(View.GONE);
        }
        // Reads the closed flag again here so the switch matches AdHelper's current value.
        closeAd = AdHelper.isAdClosed(ActivityOtherSettings.this);
        closeAdSwitch.setState(closeAd);
        closeAdSwitch.setOnStateChangeListener(new PwSwitch.OnStateChangeListener() {
            // The flag lives on this listener, so the restart hint appears again each time the
            // activity is created.
            boolean firstChange = true;
            @Override
            public void onStateChange(boolean isOn) {
                Logger.log("[ActivityOtherSettings]onStateChange mCloseAdSwitch change to[" + isOn + "]");
                closeAd = isOn;
                AdHelper.setAdClosed(ActivityOtherSettings.this,closeAd);
                // the restart hint is shown only on the first change
                if (firstChange){
                    firstChange = false;
                    BindLogger.showPrompt(ActivityOtherSettings.this, R.string.please_restart_the_app);
                }
            }
        });
    }

    /**
     * Must run before initUi, because initAdSwitch sets its switch from adPersonalized.
     */
    private void loadSettings() {
        adPersonalized = PrefsHelper.getBoolean(this, "SP_KEY_AD_PERSONALIZED");
        closeAd = AdHelper.isAdClosed(ActivityOtherSettings.this);
    }

    private void initUi() {
        setBarTitle(R.string.app_setting);
        findClickableView(R.id.btn_bar_back);
        initAdSwitch();
        initCloseAdSwitch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_settings);
        loadSettings();
        initUi();
    }

    @Override
    protected void onViewClick(int viewId) {
        // Only the back button is handled here; other ids are ignored.
        if (viewId == R.id.btn_bar_back) {
            Logger.log("[ActivityOtherSettings]onClick() btn_bar_back.");
            onBackPressed();
        }
    }
}

package com.pelrelio.activity.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.pelrelio.R;
import com.pelrelio.activity.login.LoginActivity;
import com.pelrelio.activity.main.device.FragmentDeviceListV3;
import com.pelrelio.base.BaseActivity;

/**
 * The launcher: the tab host of the main screens. Without a signed-in account it opens the login
 * screen instead.
 */
public class V2MainActivity extends BaseActivity {
    private static final int[] TAB_TITLES = {
            R.string.my_camera,
            R.string.alarm,
            R.string.ablum,
            R.string.app_setting,
    };
    private TabLayout tabLayout;
    private Fragment[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (xmSdk.xmGetCurAccount() == null) {
            toLogin();
            return;
        }
        startDeviceMonitor();
        setContentView(R.layout.activity_v2_main);
        tabLayout = findViewById(R.id.main_tabs);
        tabs = new Fragment[TAB_TITLES.length];
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
        }
        for (int title : TAB_TITLES) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        if (tabs.length > 0) {
            showTab(0);
        }
    }

    private Fragment createTab(int position) {
        if (position == 0) {
            return new FragmentDeviceListV3();
        }
        // alarm tab
        if (TAB_TITLES[position] == R.string.alarm) {
            return new FragmentAlarmV3();
        }
        // album and user centre: the last two tabs
        if (position == TAB_TITLES.length - 2) {
            return new V3PhotoFragment();
        }
        if (position == TAB_TITLES.length - 1) {
            return new V3UserCenterFragment();
        }
        return null;
    }

    /**
     * Each tab's fragment is made on its first selection, then hidden and shown.
     */
    private void showTab(int position) {
        androidx.fragment.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment f : tabs) {
            if (f != null) {
                ft.hide(f);
            }
        }
        if (tabs[position] == null) {
            tabs[position] = createTab(position);
            ft.add(R.id.main_container, tabs[position], "tab" + position);
        } else {
            ft.show(tabs[position]);
        }
        ft.commitNow();
    }

    /**
     * Called when the account was signed out.
     */
    public void onLogoutFinished() {
        stopDeviceMonitor();
        toLogin();
    }

    private void toLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    // device list area
    /**
     * The signed-in account's device monitor, shared by the screens under "TAG_DEV_MONITOR": the cloud list, or
     * the LAN devices of a local sign-in. It reads the list once now.
     */
    private void startDeviceMonitor() {
        if (monitor.MonitorRegistry.get("TAG_DEV_MONITOR") != null) {
            return;
        }
        monitor.DeviceMonitor devMonitor = xmSdk.xmGetCurAccount().isLocal()
                ? new devicemonitor.LocalDeviceMonitor() : new devicemonitor.RemoteDeviceMonitor();
        monitor.MonitorRegistry.register("TAG_DEV_MONITOR", devMonitor);
        devMonitor.start();
    }

    private void stopDeviceMonitor() {
        Object m = monitor.MonitorRegistry.get("TAG_DEV_MONITOR");
        if (m instanceof monitor.DeviceMonitor) {
            ((monitor.DeviceMonitor) m).stop();
            ((monitor.DeviceMonitor) m).deleteObservers();
        }
        monitor.MonitorRegistry.remove("TAG_DEV_MONITOR");
    }
}

/*
 * Receives the outcome of the manufacturer check that checkDeviceManufacturer started for one
 * uuid. It hides the fragment's loading view and posts a follow-up Runnable to uiHandler, chosen
 * by that outcome.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.text.TextUtils;

import hb.StringUtils;

import m8.CountryChecker;

import r7.PrefsHelper;

class CountryCallback implements CountryChecker.CheckCallback {
    final BindIpcSmartConfigStartFragment fragment;
    final String uuid;

    CountryCallback(BindIpcSmartConfigStartFragment fragment, String uuid) {
        this.fragment = fragment;
        this.uuid = uuid;
    }

    public void onCancel() {
        fragment.activity.hideLoading();
        fragment.uiHandler.post(new CheckCancelledTask(this));
    }

    public void onResult(boolean flag, String url, String url2) {
        fragment.activity.hideLoading();
        // A positive result uses url when the saved political country is CN, or is empty and so
        // treated as CN, and uses url2 otherwise. A valid choice shows the manufacturer error with
        // that URL; otherwise ManufacturerUnknownTask runs.
        if (flag) {
            boolean flag1;
            String str = PrefsHelper.getString(fragment.getContext(), "curkeyCountryPolitical");
            String s = str;
            if (TextUtils.isEmpty(str))
                s = "CN";
            flag1 = s.equals("CN");
            if (!flag1) {
                url = url2;
            }

            if (StringUtils.isValidName(url)) {
                fragment.uiHandler.post(new ManufacturerErrorTask(this, url));
            } else {
                fragment.uiHandler.post(new ManufacturerUnknownTask(this));
            }
        } else {
            fragment.uiHandler.post(new CheckFailedTask(this));
        }
    }
}

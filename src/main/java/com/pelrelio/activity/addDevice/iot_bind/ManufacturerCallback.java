/*
 * Delivers the CountryChecker answer for one uuid back to the fragment that started
 * checkManufacturer. Every outcome hides the loading indicator and posts a runnable to the
 * fragment's UI handler. A failed check posts ManufacturerCheckFailedRunnable, and ok false posts
 * ManufacturerAllowedRunnable. ok true picks url or foreignUrl from the stored country value and
 * posts ManufacturerErrorRunnable with it, or ManufacturerUrlMissingRunnable when the picked value
 * is blank.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.text.TextUtils;

import hb.StringUtils;

import m8.CountryChecker;

class ManufacturerCallback implements CountryChecker.CountryCheckCallback {
    final BindIpcApStartFragment fragment;
    final String uuid;

    ManufacturerCallback(BindIpcApStartFragment fragment, String str) {
        this.fragment = fragment;
        this.uuid = str;
    }

    @Override
    public void onFailed() {
        this.fragment.activity.hideLoading();
        this.fragment.uiHandler.post(new ManufacturerCheckFailedRunnable(this));
    }

    @Override
    public void onResult(boolean ok, String url, String foreignUrl) {
        this.fragment.activity.hideLoading();
        if (ok) {
            String cur = this.fragment.activity.getSharedString("curkeyCountryPolitical", "");
            // 非中国区使用另一个地址
            if (!(TextUtils.isEmpty(cur) ? "CN" : cur).equals("CN")) {
                // An empty stored value counts as "CN": "" or "CN" keep url, while a value such as
                // "US" switches to foreignUrl.
                url = foreignUrl;
            }
            if (!StringUtils.isNotBlank(url)) {
                this.fragment.uiHandler.post(new ManufacturerUrlMissingRunnable(this));
            } else {
                this.fragment.uiHandler.post(new ManufacturerErrorRunnable(this, url));
            }
            return;
        }
        this.fragment.uiHandler.post(new ManufacturerAllowedRunnable(this));
    }
}

/*
 * Handles a click on a camera row's cloud icon and picks one DeviceActionListener call from the
 * device's share and online state and the item's cloud reply. It uses the adapter's listener and
 * its renewRequestedIds set, so first and repeat renew clicks are told apart across rebinds. For
 * function "B" it starts an order lookup, and CloudOrderListener handles the reply by reading this
 * listener's fields.
 */
package com.pelrelio.activity.main.device;

import android.view.View;

import com.pelrelio.R;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.myutil.AppContextHolder;
import com.xmcamera.core.model.XmCloudInformation;
import com.xmcamera.core.sys.XmSdkManager;

import hb.BindLogger;

import devicelist.DeviceListItem;

class CloudClickListener implements View.OnClickListener{

    final int cameraId;
    final AdapterDeviceList adapter;
    final MdXmDevice device;
    final DeviceListItem item;

    CloudClickListener(AdapterDeviceList adapter, MdXmDevice device, DeviceListItem item, int cameraId) {
        this.adapter = adapter;
        this.device = device;
        this.item = item;
        this.cameraId = cameraId;
    }

    /**
     * Nothing happens without a listener. Shared devices get a no-permission message, and offline
     * ones go to onCloudClickOffline, judged by isOnline() at click time. With no cloud reply, a
     * style other than 1, 2 or 3, a null function, or a function other than "B" or "R", the cloud
     * page opens for cameraId.
     */
    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            if (device.getDevInfo().isShared()) {
                BindLogger.show(AppContextHolder.getInstance().getContext(), R.string.you_do_not_have_this_permission);
                return;
            }
            if (!device.isOnline()) {
                adapter.listener.onCloudClickOffline(item);
            } else {
                if ((item.mCloudAndValue == null) || (item.mCloudAndValue.getCloud() == null)) {
                    adapter.listener.onOpenCloud(cameraId);
                } else {
                    XmCloudInformation xmCloudInformation = item.mCloudAndValue.getCloud();
                    if (((xmCloudInformation.getStyle() == 2)
                            || (xmCloudInformation.getStyle() == 3)
                            || (xmCloudInformation.getStyle() == 1))
                            && (xmCloudInformation.getFunction() != null)) {
                        String function = xmCloudInformation.getFunction();
                        if (function == null) {
                            adapter.listener.onOpenCloud(cameraId);
                        } else if (function.equals("B")) {
                            XmSdkManager.getInstance().xmGetInfoManager(cameraId).xmGetCloudOrderInfo(new CloudOrderListener(this));
                        } else if (function.equals("R")) {
                            // For example, the first "R" click for camera 5 adds 5 and calls
                            // onCloudRenewFirst; every later one calls onCloudRenewAgain.
                            if (adapter.renewRequestedIds.contains(cameraId)) {
                                adapter.listener.onCloudRenewAgain(item);
                            } else {
                                adapter.renewRequestedIds.add(cameraId);
                                adapter.listener.onCloudRenewFirst(item);
                            }
                        } else {
                            adapter.listener.onOpenCloud(cameraId);
                        }
                    } else {
                        adapter.listener.onOpenCloud(cameraId);
                    }
                }
            }
        }
    }
}

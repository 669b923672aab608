/*
 * Declares the callbacks that a device list row's actions go to. Most of them take the row's
 * device, four take only a camera id, the cloud ones take a DeviceListItem, onTogglePopup takes
 * the tapped view and onBindDeviceClick takes nothing.
 */
package v6;

import android.view.View;

import com.pelrelio.model.MdXmDevice;

import devicelist.DeviceListItem;

/** What the device list does for a row's action (the action handler's side). */
public interface DeviceActionListener {
    void onPlayClick(MdXmDevice device);

    void onDeviceSettingClick(MdXmDevice device);

    void onShareDevice(MdXmDevice device);

    void onResetDevice(MdXmDevice device);

    void onAlarmStateClick(MdXmDevice device);

    void onScheduleClick(MdXmDevice device);

    void onUnionClick(MdXmDevice device);

    void on4gMall(MdXmDevice device);

    void onEncryptionCheck(MdXmDevice device);

    void onLampMode0(MdXmDevice device);

    void onLampMode1(MdXmDevice device);

    void onLampMode2(MdXmDevice device);

    void onLampMode3(MdXmDevice device);

    /**
     * The only device callback that carries a flag alongside the device.
     */
    void onLedSettingClick(MdXmDevice device, boolean enabled);

    void onDeleteDevice(int cameraId);

    void onCheckCameraVersion(int cameraId);

    void onCloudStorageClick(int cameraId);

    void onCloudInfoUpdated(DeviceListItem item);

    void onCloudPurchase(DeviceListItem item);

    void onOpenCloudActivity(DeviceListItem item);

    void onCloudNoticeShow(DeviceListItem item);

    void onTogglePopup(View view);

    void onBindDeviceClick();

    void onDeviceRemoved(int cameraId);
}

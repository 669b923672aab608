/*
 * Callback interface the device list's rows use to report user actions. Most device actions pass
 * the whole MdXmDevice, deletion, opening the cloud and value-add pass only the camera id, and the
 * cloud prompts pass the list row.
 */
package devicelist;

import android.widget.ImageView;

import com.pelrelio.model.MdXmDevice;

/** What a device row's controls ask for (the adapter's side). */
public interface DeviceActionListener {
    void onPlayDevice(MdXmDevice device);

    void onDeviceSetting(MdXmDevice device);

    void onShareDevice(MdXmDevice device);

    void onResetCamera(MdXmDevice device);

    void onAlarmSwitch(MdXmDevice device);

    void onSchedulersClick(MdXmDevice device);

    void onPanoramaClick(MdXmDevice device);

    void on4GClick(MdXmDevice device);

    void onValueAddUpdate(MdXmDevice device);

    void onLedOpen(MdXmDevice device);

    void onLedClose(MdXmDevice device);

    void onLedInduction(MdXmDevice device);

    void onLedTimer(MdXmDevice device);

    /**
     * The enabled flag is a boxed Boolean, so a caller may pass null as well as true or false.
     */
    void onLedSetting(MdXmDevice device, Boolean enabled);

    void onDeleteDevice(int cameraId);

    void onOpenCloud(int cameraId);

    void onValueAdd(int cameraId);

    void onCloudClickOffline(DeviceListItem item);

    void onCloudOrderNotFound(DeviceListItem item);

    void onCloudRenewFirst(DeviceListItem item);

    void onCloudRenewAgain(DeviceListItem item);

    /**
     * Receives the tapped ImageView itself instead of a device.
     */
    void onAnotherServerClick(ImageView view);

    void onApHelpClick();
}

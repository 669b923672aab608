/*
 * Every public method ends in open, which builds an explicit Intent for a screen named by its
 * class name. It adds the request's Bundle when there is one and starts the screen through the
 * activity's startForResult, with a fixed request code and the caller's callback. Requests turn
 * themselves into extras through toBundle, so a screen reads back what its request object wrote.
 * Some methods are second names for another method, such as navigate for openForResult.
 */
package navigation;

import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.interaction.request.RequestBindBase;
import com.pelrelio.base.BaseActivity;

import countrypicker.CountryPickerParams;
import request.IotRequest;
import result.ResultCodes;
import t6.CameraRequest;

/**
 * Opens the add-device, schedule, IoT, country and alarm screens for a result that goes to the callback. Screens
 * that other parts of the app bring are named by class name, so each opens once its part is in the build.
 */
public class BindNavigator {
    /**
     * These are fully qualified class names rather than class references, so this class compiles
     * without those screens. setClassName resolves each name against the activity's own package.
     */
    static final String ADD_DEVICE_HOST = "com.pelrelio.activity.addDevice.AddDeviceActivity";
    static final String ADD_DEVICE_SCAN = "com.pelrelio.activity.addDevice.scan_bind.ScanningQRCodeActivity2";
    static final String SCHEDULE_EDITOR = "com.pelrelio.activity.main.schedule.ScheduleActivity";
    static final String IOT_LAMP_SETTINGS = "com.pelrelio.activity.iot.IotLampActivity";
    static final String IOT_SETTINGS = "com.pelrelio.activity.device.DeviceSettingActivity";
    static final String COUNTRY_PICKER = "com.pelrelio.activity.login.CountryPickerActivity";
    static final String LOW_POWER_SETTINGS = "com.pelrelio.activity.device.DeviceSettingLowPowerActivity";
    static final String PIR_SETTINGS = "com.pelrelio.activity.device.DeviceAlarmTypeSettingActivity2";

    /**
     * Each screen gets its own request code from 201 up, so returning results can be told apart
     * even when two paths open the same screen.
     */
    static final int REQ_BIND = 201;
    static final int REQ_ADD_DEVICE = 202;
    static final int REQ_SCHEDULE = 203;
    static final int REQ_IOT_LAMP = 204;
    static final int REQ_IOT = 205;
    static final int REQ_COUNTRY = 206;
    static final int REQ_LOW_POWER = 207;
    static final int REQ_PIR = 208;

    private static void open(BaseActivity activity, String screen, Bundle extras, int requestCode,
            BaseActivity.ActivityResultCallback callback) {
        Intent intent = new Intent().setClassName(activity, screen);
        // Null extras leave the Intent without extras instead of failing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startForResult(intent, requestCode, callback);
    }

    public static void startBind(BaseActivity activity, RequestBindBase request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, ADD_DEVICE_HOST, request.toBundle(), REQ_BIND, callback);
    }

    public static void startAddDevice(BaseActivity activity, BaseActivity.ActivityResultCallback callback) {
        open(activity, ADD_DEVICE_SCAN, null, REQ_ADD_DEVICE, callback);
    }

    public static void openScheduleEditor(BaseActivity activity, Bundle bundle,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, SCHEDULE_EDITOR, bundle, REQ_SCHEDULE, callback);
    }

    public static void openIotLampSettings(BaseActivity activity, IotRequest request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, IOT_LAMP_SETTINGS, request.toBundle(), REQ_IOT_LAMP, callback);
    }

    public static void openIotSettings(BaseActivity activity, IotRequest request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, IOT_SETTINGS, request.toBundle(), REQ_IOT, callback);
    }

    public static void openForResult(BaseActivity activity, CountryPickerParams params,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, COUNTRY_PICKER, params.toBundle(), REQ_COUNTRY, callback);
    }

    public static void navigateLowPower(BaseActivity activity, CameraRequest request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, LOW_POWER_SETTINGS, request.toBundle(), REQ_LOW_POWER, callback);
    }

    public static void navigatePir(BaseActivity activity, CameraRequest request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, PIR_SETTINGS, request.toBundle(), REQ_PIR, callback);
    }

    /** The result code a screen sets for the given result. */
    public static int toResultCode(ResultCodes code) {
        // The code is the constant's position in the ResultCodes declaration, so reordering or
        // inserting constants changes every later code. The first constant maps to 0, which is the
        // same value as Activity.RESULT_CANCELED.
        return code.ordinal();
    }

    // ---- schedules

    static final int REQ_SCHEDULE_DETAILS = 209;

    public static void openScheduleDetails(android.content.Context context, Bundle bundle,
            BaseActivity.ActivityResultCallback callback) {
        // The context must be a BaseActivity; any other context fails the cast with a
        // ClassCastException before anything opens.
        open((BaseActivity) context, "com.pelrelio.activity.main.schedule.ScheduleDetailsActivity", bundle,
                REQ_SCHEDULE_DETAILS, callback);
    }

    // rest area

    /** The page that explains a permission ("camera", "Microphone", "fileStore", "Location", "videoRecording"). */
    public static void openPermissionDetail(android.content.Context context, String permission) {
        // Opens as a plain page through AgreementWebActivity, not for a result, so no request code
        // or callback is involved.
        com.pelrelio.activity.login.AgreementWebActivity.start2(context, permission);
    }

    // ---- add device (QR scan, 4G)
    static final String BIND_4G = "com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity";
    static final int REQ_BIND_4G = 211;
    /**
     * startChooseOther reuses ADD_DEVICE_HOST. This code, unlike REQ_BIND, marks a result as
     * coming from the choose-other path.
     */
    static final int REQ_CHOOSE_OTHER = 212;

    /** The 4G bind of the camera whose uuid is the request's commonStrReserve. */
    public static void startBindByUuid(BaseActivity activity, RequestBindBase request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, BIND_4G, request.toBundle(), REQ_BIND_4G, callback);
    }

    /** Another way than the scanned one: the bind steps with the request's (default) way. */
    public static void startChooseOther(BaseActivity activity, RequestBindBase request,
            BaseActivity.ActivityResultCallback callback) {
        open(activity, ADD_DEVICE_HOST, request.toBundle(), REQ_CHOOSE_OTHER, callback);
    }

    // ---- country picker (user centre)
    public static void navigate(BaseActivity activity, CountryPickerParams params,
            BaseActivity.ActivityResultCallback callback) {
        // Delegates to openForResult, so both names open the country picker with REQ_COUNTRY.
        openForResult(activity, params, callback);
    }
}

package navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.iot.IotLampActivity;
import com.pelrelio.base.BaseActivity;

import request.IotRequest;

/**
 * Opens screens for a result and hands the result to the callback.
 */
public class BindNavigator {

    // ---- lamp and schedules (issue 10)

    public static void openIotLampSettings(BaseActivity activity, IotRequest request,
                                           BaseActivity.ActivityResultCallback cb) {
        Intent intent = new Intent(activity, IotLampActivity.class);
        intent.putExtra("cameraId", request.cameraId);
        intent.putExtra("deviceName", request.deviceName);
        intent.putExtra("uuid", request.uuid);
        activity.startForResult(intent, cb);
    }

    // ---- add device (issue 8: QR scan, 4G)

    /** The bind steps (AddDeviceActivity) for the request's device type and way. */
    public static void startBind(Context context, com.pelrelio.activity.interaction.request.RequestBindBase request,
                                 BaseActivity.ActivityResultCallback cb) {
        Intent intent = new Intent(context, com.pelrelio.activity.addDevice.AddDeviceActivity.class);
        intent.putExtras(request.toBundle());
        ((BaseActivity) context).startForResult(intent, cb);
    }

    /** The 4G bind of the camera whose uuid is the request's commonStrReserve. */
    public static void startBindByUuid(Context context, com.pelrelio.activity.interaction.request.RequestBindBase request,
                                       BaseActivity.ActivityResultCallback cb) {
        Intent intent = new Intent(context, com.pelrelio.activity.addDevice.ipc4g_bind.IPC4GBindStartActivity.class);
        intent.putExtras(request.toBundle());
        ((BaseActivity) context).startForResult(intent, cb);
    }

    /** Another way than the scanned one: the bind steps with the request's (default) way. */
    public static void startChooseOther(Context context, com.pelrelio.activity.interaction.request.RequestBindBase request,
                                        BaseActivity.ActivityResultCallback cb) {
        startBind(context, request, cb);
    }
}

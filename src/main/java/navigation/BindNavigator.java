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
}

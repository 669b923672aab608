package navigation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelrelio.activity.iot.IotLampActivity;
import com.pelrelio.activity.main.schedule.ScheduleActivity;
import com.pelrelio.activity.main.schedule.ScheduleDetailsActivity;
import com.pelrelio.base.BaseActivity;

import request.IotRequest;

/**
 * Opens screens for a result and hands the result to the callback.
 */
public class BindNavigator {

    // ---- lamp and schedules (issue 10)

    public static void openIotLampSettings(BaseActivity activity, IotRequest request,
                                           BaseActivity.ActivityResultCallback cb) {
        activity.startForResult(new Intent(activity, IotLampActivity.class).putExtras(request.toBundle()), cb);
    }

    public static void openScheduleEditor(BaseActivity activity, Bundle bundle, BaseActivity.ActivityResultCallback cb) {
        activity.startForResult(new Intent(activity, ScheduleActivity.class).putExtras(bundle), cb);
    }

    public static void openScheduleDetails(Context context, Bundle bundle, BaseActivity.ActivityResultCallback cb) {
        ((BaseActivity) context).startForResult(new Intent(context, ScheduleDetailsActivity.class).putExtras(bundle), cb);
    }
}

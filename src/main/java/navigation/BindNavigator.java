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

    static final int REQ_SCHEDULE = 203;
    static final int REQ_IOT_LAMP = 204;

    // ---- lamp and schedules (issue 10)

    static final int REQ_SCHEDULE_DETAILS = 209;

    public static void openIotLampSettings(BaseActivity activity, IotRequest request,
                                           BaseActivity.ActivityResultCallback cb) {
        activity.startForResult(new Intent(activity, IotLampActivity.class).putExtras(request.toBundle()), REQ_IOT_LAMP, cb);
    }

    public static void openScheduleEditor(BaseActivity activity, Bundle bundle, BaseActivity.ActivityResultCallback cb) {
        activity.startForResult(new Intent(activity, ScheduleActivity.class).putExtras(bundle), REQ_SCHEDULE, cb);
    }

    public static void openScheduleDetails(Context context, Bundle bundle, BaseActivity.ActivityResultCallback cb) {
        ((BaseActivity) context).startForResult(new Intent(context, ScheduleDetailsActivity.class).putExtras(bundle),
                REQ_SCHEDULE_DETAILS, cb);
    }
}

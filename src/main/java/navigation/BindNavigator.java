package navigation;

import android.content.Intent;

import com.pelrelio.activity.login.CountryPickerActivity;
import com.pelrelio.base.BaseActivity;

import countrypicker.CountryPickerParams;

/**
 * Opens screens for a result and hands the result to the callback.
 */
public class BindNavigator {

    // ---- country picker (issue 6: user centre)

    public static void navigate(BaseActivity activity, CountryPickerParams params,
                                BaseActivity.ActivityResultCallback cb) {
        Intent intent = new Intent(activity, CountryPickerActivity.class);
        intent.putExtras(params.toBundle());
        activity.startForResult(intent, cb);
    }
}

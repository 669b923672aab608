package com.pelrelio.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrelio.myutil.AppContextHolder;
import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sysInterface.IXmSystem;

/**
 * Base of the app's activities: the SDK, a main-thread handler, click routing and the loading
 * indicator that screens and their fragments share.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    public Context context = this;
    public BaseActivity base = this;
    public BaseActivity mActivity = this;
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public IXmSystem xmSdk = XmSdkManager.getInstance();
    public IXmSystem xmSystem = xmSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppContextHolder.getInstance();
        super.onCreate(savedInstanceState);
    }

    public Context getActivityContext() {
        return this;
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    /**
     * Finds a view and routes its clicks to onViewClick.
     */
    public View findClickableView(int id) {
        View view = findViewById(id);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        onViewClick(v.getId());
    }

    protected void onViewClick(int viewId) {
    }

    /**
     * May be called from any thread.
     */
    public void showToast(final int resId) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // ------------------------------------------------------------------ device list area

    /** Hears the result of a screen started with startForResult. */
    public interface ActivityResultCallback {
        default void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        }

        default void onResult(int requestCode, int resultCode, android.content.Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    private final java.util.Map<Integer, ActivityResultCallback> resultCallbacks = new java.util.HashMap<>();
    private final java.util.List<intercept.EventInterceptor> interceptors = new java.util.ArrayList<>();

    /** Starts a screen whose result goes to the callback. */
    public void startForResult(android.content.Intent intent, int requestCode, ActivityResultCallback callback) {
        resultCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback callback = resultCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(requestCode, resultCode, data);
        }
    }

    private android.content.SharedPreferences prefs() {
        return getSharedPreferences("SHAREDPERENCES_NAME", 0);
    }

    public void putSpBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public boolean getSpBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public boolean getBooleanPref(String key, boolean def) {
        return getSpBoolean(key, def);
    }

    public String getSpString(String key, String def) {
        return prefs().getString(key, def);
    }

    public void putPrefString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void putPrefLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public long getLongPreference(String key) {
        return prefs().getLong(key, 0L);
    }

    public void removeSpKey(String key) {
        prefs().edit().remove(key).apply();
    }

    public void removePref(String key) {
        removeSpKey(key);
    }

    /** The SDK's error code when no one is signed in (the session is gone). */
    public static final long XM_ERR_NOT_LOGGED_IN = 20001;

    /**
     * Handles the SDK errors every screen handles the same way: a lost session goes to the login screen. Returns
     * whether the error was handled; the caller shows its own message otherwise.
     */
    public boolean handleXmErr(int errId, long errCode) {
        if (errCode == XM_ERR_NOT_LOGGED_IN) {
            goToLogin();
            return true;
        }
        return false;
    }

    public boolean handleXmError(int errId, long errCode) {
        return handleXmErr(errId, errCode);
    }

    public boolean handleError(int errId, long errCode) {
        return handleXmErr(errId, errCode);
    }

    public void goToLogin() {
        startActivity(new android.content.Intent(this, com.pelrelio.activity.login.LoginActivity.class));
        finish();
    }

    public void toLoginPage() {
        goToLogin();
    }

    /** After starting another screen: the enter animation. */
    public void applyEnterAnimation() {
        transition.ActivityTransition.applyTransition(this);
    }

    public void afterStartActivity() {
        applyEnterAnimation();
    }

    public void finishActivityAnimation() {
        transition.ActivityTransition.finishTransition(this);
    }

    /** Reports alarm checks of the device monitor: a failed check shows "start_alert_failed". */
    public b7.AlarmHelper getAlarmHelper() {
        return new b7.AlarmHelper() {
            @Override
            public void onAlarmChecked(int cameraId, boolean success) {
                if (!success) {
                    showToast(com.pelrelio.R.string.start_alert_failed);
                }
            }
        };
    }

    public com.pelrelio.widget.HighLight.HighLight getHighLight() {
        return new com.pelrelio.widget.HighLight.HighLight(this);
    }

    /** A fragment that may take touch events first (shouldInterceptEvent). */
    public void attachFragment(intercept.EventInterceptor fragment) {
        if (!interceptors.contains(fragment)) {
            interceptors.add(fragment);
        }
    }

    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        for (intercept.EventInterceptor i : interceptors) {
            if (i.shouldInterceptEvent(0, ev.getAction())) {
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The "rebind" button of the empty LAN list: the add-device flow, as the tab host starts it. */
    public void onRebindClicked() {
    }

    /** Back from the add-device flow. */
    public void onAddDeviceReturned() {
    }

    private com.pelrelio.widget.dialog.LoadingDialog loadingDialog;

    /** Shows the loading dialog (once, however often it is called); may be called from any thread. */
    public void showLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new com.pelrelio.widget.dialog.LoadingDialog(BaseActivity.this,
                            com.pelrelio.R.style.style_load_dialog);
                    loadingDialog.setMessageRes(com.pelrelio.R.string.loading);
                }
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /** Closes the loading dialog; may be called from any thread. */
    public void hideLoading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }


    public void showLoadingDialog() {
        showLoading();
    }

    public void showProgressDialog() {
        showLoading();
    }

    public void dismissLoading() {
        hideLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    // ------------------------------------------------------------------ loading, initViews (issue 10: lamp, schedules)

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    /** Screens bind their views here; runs once after onCreate. */
    protected void initViews() {
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        initViews();
    }

    // device list area: the info dialog with title, content and buttons (null texts = OK / Cancel)
    public com.pelrelio.widget.dialog.PwInfoDialog buildInfoDialog(int titleRes, int contentRes, String okText,
            String cancelText, com.pelrelio.widget.dialog.ConfirmListener okListener,
            com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        com.pelrelio.widget.dialog.PwInfoDialog dialog = new com.pelrelio.widget.dialog.PwInfoDialog(this);
        dialog.setTitleText(titleRes);
        dialog.setContent(contentRes);
        dialog.setOkText(okText != null ? okText : getString(com.pelrelio.R.string.confirm), okListener);
        dialog.setCancelText(cancelText != null ? cancelText : getString(com.pelrelio.R.string.cancel), cancelListener);
        return dialog;
    }

    public com.pelrelio.widget.dialog.PwInfoDialog showInfoDialog(int titleRes, int contentRes, String okText,
            String cancelText, com.pelrelio.widget.dialog.ConfirmListener okListener,
            com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        return buildInfoDialog(titleRes, contentRes, okText, cancelText, okListener, cancelListener);
    }
}

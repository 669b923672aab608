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

    // ------------------------------------------------------------------ alarm tab

    private com.pelrelio.widget.dialog.LoadingDialog loadingDialog;
    private final java.util.List<com.pelrelio.activity.main.AlarmEventListener> alarmListeners = new java.util.ArrayList<>();
    private android.content.BroadcastReceiver alarmReceiver;

    public void showLoading() {
        if (Thread.currentThread() != android.os.Looper.getMainLooper().getThread()) {
            uiHandler.post(this::showLoading); // add-device area: the bind steps call it from workers
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new com.pelrelio.widget.dialog.LoadingDialog(this, com.pelrelio.R.style.style_load_dialog);
            loadingDialog.setMessageRes(com.pelrelio.R.string.please_wait);
        }
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (Thread.currentThread() != android.os.Looper.getMainLooper().getThread()) {
            uiHandler.post(this::hideLoading); // add-device area: the bind steps call it from workers
            return;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /** A confirm dialog with the given title and message; null texts keep the dialog's own. The caller shows it. */
    public com.pelrelio.widget.dialog.PwInfoDialog showConfirmDialog(int titleRes, int msgRes, String okText,
            String cancelText, com.pelrelio.widget.dialog.ConfirmListener confirm,
            com.pelrelio.widget.dialog.DialogCancelListener cancel) {
        com.pelrelio.widget.dialog.PwInfoDialog dialog = new com.pelrelio.widget.dialog.PwInfoDialog(this);
        dialog.setTitleText(titleRes);
        dialog.setContent(msgRes);
        if (okText != null) {
            dialog.setOkText(okText, confirm);
        } else {
            dialog.setOkText(com.pelrelio.R.string.confirm, confirm);
        }
        if (cancelText != null) {
            dialog.setCancelText(cancelText, cancel);
        } else {
            dialog.setCancelText(com.pelrelio.R.string.cancel, cancel);
        }
        return dialog;
    }

    /** An SDK error: the common handling, else its codes in a toast. */
    public void showError(int errId, long errCode) {
        if (!handleXmErr(errId, errCode)) {
            android.widget.Toast.makeText(this, errId + ":" + errCode, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    public void applyTransition() {
        transition.ActivityTransition.applyTransition(this);
    }

    /**
     * Asks for the permission; the answer goes to the registered alarm listeners that take permission results.
     */
    public void requestPermission(android.app.Activity activity, permission.PermissionHelper.PermissionType type,
            int requestCode, boolean showRationale) {
        String[] perms = permission.PermissionHelper.permissionsOf(type);
        if (perms.length == 0 || permission.PermissionHelper.hasPermission(activity, type)) {
            deliverPermission(true, requestCode);
            return;
        }
        androidx.core.app.ActivityCompat.requestPermissions(activity, perms, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        deliverPermission(granted, requestCode);
        permission.PermissionHelper.onRequestResult(requestCode, grantResults);
    }

    private void deliverPermission(boolean granted, int requestCode) {
        for (androidx.fragment.app.Fragment f : new java.util.ArrayList<>(permissionFragments)) {
            if (f instanceof permission.PermissionCallback) {
                ((permission.PermissionCallback) f).onPermissionResult(granted, requestCode);
            }
        }
        for (com.pelrelio.activity.main.AlarmEventListener l : new java.util.ArrayList<>(alarmListeners)) {
            if (l instanceof permission.PermissionCallback) {
                ((permission.PermissionCallback) l).onPermissionResult(granted, requestCode);
            }
        }
    }

    /** Hands each new stored alarm (the application's "com.xm.NewAlarmAction" broadcast) to the listener. */
    public void registerEventListener(com.pelrelio.activity.main.AlarmEventListener listener) {
        if (alarmListeners.contains(listener)) {
            return;
        }
        alarmListeners.add(listener);
        if (alarmReceiver == null) {
            alarmReceiver = new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, android.content.Intent intent) {
                    Object alarm = intent.getSerializableExtra("ActionData");
                    for (com.pelrelio.activity.main.AlarmEventListener l : new java.util.ArrayList<>(alarmListeners)) {
                        l.onAlarmUpdate(alarm == null, (com.pelrelio.db.model.DbXmAlarm) alarm);
                    }
                }
            };
            android.content.IntentFilter filter = new android.content.IntentFilter("com.xm.NewAlarmAction");
            if (android.os.Build.VERSION.SDK_INT >= 33) {
                registerReceiver(alarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(alarmReceiver, filter);
            }
        }
    }

    public void unregisterEventListener(com.pelrelio.activity.main.AlarmEventListener listener) {
        alarmListeners.remove(listener);
        if (alarmListeners.isEmpty() && alarmReceiver != null) {
            unregisterReceiver(alarmReceiver);
            alarmReceiver = null;
        }
    }

    // play area: hide-loading alias, guide flags, play-control registry, prefs
    private final java.util.List<androidx.fragment.app.Fragment> registeredFragments = new java.util.ArrayList<>();

    public void dismissLoading() {
        hideLoading();
    }

    public boolean getGuideFlag(String key, boolean def) {
        return getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE).getBoolean(key, def);
    }

    public void setGuideFlag(String key, boolean value) {
        getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public void putIntPref(String key, int value) {
        getSharedPreferences("SHAREDPERENCES_NAME", MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * The play controls in this screen, so the screen can refresh their buttons.
     */
    public void register(androidx.fragment.app.Fragment fragment) {
        if (!registeredFragments.contains(fragment)) {
            registeredFragments.add(fragment);
        }
    }

    public void unregister(androidx.fragment.app.Fragment fragment) {
        registeredFragments.remove(fragment);
    }

    public java.util.List<androidx.fragment.app.Fragment> getRegisteredFragments() {
        return registeredFragments;
    }

    // ------------------------------------------------------------------ lamp, schedules and the rest area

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

    // rest area

    // add-device area: loading under its other names, transitions, title, prefs
    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    /** Transition for a page opened over this one. */
    public void beforeLeavePage() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Transition after finish(). */
    public void afterFinish() {
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    public void setBarTitle(int resId) {
        ((android.widget.TextView) findViewById(com.pelrelio.R.id.tv_bar_title)).setText(resId);
    }

    /** Routes the (title bar) view's clicks to onTitleBarClick and onClick. */
    public void registerClick(int id) {
        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTitleBarClick(v.getId());
                BaseActivity.this.onClick(v);
            }
        });
    }

    protected void onTitleBarClick(int id) {
    }

    public String getString(String key, String def) {
        String value = r7.PrefsHelper.getString(this, key);
        return value.isEmpty() ? def : value;
    }

    public void putString(String key, String value) {
        r7.PrefsHelper.putString(this, key, value);
    }

    // add-device area: the pending add ends with the bind screen; errors of a bind step
    public void releaseBindState() {
        com.pelrelio.base.PelrelioApplication.getInstance().setAddDevicePending(false);
        com.pelrelio.base.PelrelioApplication.getInstance().setAddDeviceCode(null);
    }

    public void clearTempState() {
        releaseBindState();
    }

    public boolean isDestroyedOrFinishing() {
        return isFinishing() || isDestroyed();
    }

    public boolean handleBindError(int errId, long errCode) {
        return handleXmErr(errId, errCode);
    }

    // add-device area (QR scan, 4G bind): back button, title, transition

    /** The view's click goes back, as the back key does. */
    public void bindBackButton(int viewId) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setTitleResource(int resId) {
        setBarTitle(resId);
    }

    // ------------------------------------------------------------------ album and user centre
    private final java.util.List<androidx.fragment.app.Fragment> permissionFragments = new java.util.ArrayList<>();

    /** The fragment hears the answers to permission requests (PermissionCallback). */
    public void registerFragment(androidx.fragment.app.Fragment fragment) {
        permissionFragments.add(fragment);
    }

    public void unregisterFragment(androidx.fragment.app.Fragment fragment) {
        permissionFragments.remove(fragment);
    }

    /** Called after the album opened a day's gallery. */
    public void onPhotoOpened() {
    }

    /** The page transition after starting a screen. */
    public void overrideTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /** Called when the account was signed out; the launcher overrides it. */
    public void onLogoutFinished() {
    }

    // ------------------------------------------------------------------ device list area: the same steps under its names
    public void showProgressDialog() {
        showLoading();
    }

    public void dismissProgressDialog() {
        hideLoading();
    }

    public com.pelrelio.widget.dialog.PwInfoDialog buildInfoDialog(int titleRes, int contentRes, String okText,
            String cancelText, com.pelrelio.widget.dialog.ConfirmListener okListener,
            com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        return showConfirmDialog(titleRes, contentRes, okText, cancelText, okListener, cancelListener);
    }

    public com.pelrelio.widget.dialog.PwInfoDialog showInfoDialog(int titleRes, int contentRes, String okText,
            String cancelText, com.pelrelio.widget.dialog.ConfirmListener okListener,
            com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        return showConfirmDialog(titleRes, contentRes, okText, cancelText, okListener, cancelListener);
    }

    // ------------------------------------------------------------------ add-device area (camera AP bind)
    /** Transition after finish() or after going back to the main screen. */
    public void overrideExitAnim() {
        afterFinish();
    }

    /** Transition for a page opened over this one. */
    public void overrideEnterAnim() {
        beforeLeavePage();
    }

    public boolean handleCommonError(int errId, long errCode) {
        return handleXmErr(errId, errCode);
    }

    public String getSharedString(String key, String def) {
        return getString(key, def);
    }
}

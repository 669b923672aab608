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

    // play area: loading indicator, errors, guide flags, permissions, play-control registry, prefs
    private android.app.ProgressDialog loadingDialog;
    private final java.util.List<androidx.fragment.app.Fragment> registeredFragments = new java.util.ArrayList<>();

    /**
     * May be called from any thread; one indicator at a time.
     */
    public void showLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new android.app.ProgressDialog(BaseActivity.this);
                    loadingDialog.setCancelable(true);
                }
                loadingDialog.show();
            }
        });
    }

    public void hideLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    public void dismissLoading() {
        hideLoading();
    }

    public boolean isLoadingShown() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * Shows the SDK error of an operation (errId) and its reason (errCode).
     */
    public void showError(final long errId, final long errCode) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(com.pelrelio.R.string.error_code, errId, errCode),
                        Toast.LENGTH_SHORT).show();
            }
        });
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

    public void requestPermission(Context ctx, permission.PermissionHelper.PermissionType type, int requestCode, boolean explain) {
        androidx.core.app.ActivityCompat.requestPermissions(this, permission.PermissionHelper.permissionsOf(type), requestCode);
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
}

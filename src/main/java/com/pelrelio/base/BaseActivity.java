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

    // album and user centre (issue 6)
    private com.pelrelio.widget.dialog.LoadingDialog loadingDialog;
    private final java.util.List<androidx.fragment.app.Fragment> permissionFragments = new java.util.ArrayList<>();

    /**
     * Gets the result of a screen started for a result; invokers call onResult.
     */
    public interface ActivityResultCallback {
        default void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        }

        default void onResult(int requestCode, int resultCode, android.content.Intent data) {
            onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the shared loading dialog; may be called from any thread.
     */
    public void showLoading() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                if (loadingDialog == null) {
                    loadingDialog = new com.pelrelio.widget.dialog.LoadingDialog(BaseActivity.this, com.pelrelio.R.style.style_load_dialog);
                    loadingDialog.setMessageRes(com.pelrelio.R.string.loading_wait);
                }
                loadingDialog.show();
            }
        });
    }

    /**
     * Hides the loading dialog; may be called from any thread.
     */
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

    public void showLoadingDialog() {
        showLoading();
    }

    public void dismissLoadingDialog() {
        hideLoading();
    }

    /**
     * A confirm dialog with the given title and message; null button texts keep the dialog's own.
     * The caller shows it.
     */
    public com.pelrelio.widget.dialog.PwInfoDialog showConfirmDialog(int titleRes, int msgRes, String ok, String cancel,
            com.pelrelio.widget.dialog.ConfirmListener confirmListener,
            com.pelrelio.widget.dialog.DialogCancelListener cancelListener) {
        com.pelrelio.widget.dialog.PwInfoDialog dialog = new com.pelrelio.widget.dialog.PwInfoDialog(this);
        dialog.setTitleText(titleRes);
        dialog.setContent(msgRes);
        dialog.setOkText(ok != null ? ok : getString(com.pelrelio.R.string.confirm), confirmListener);
        dialog.setCancelText(cancel != null ? cancel : getString(com.pelrelio.R.string.cancel), cancelListener);
        return dialog;
    }

    /**
     * Asks for a permission group; registered fragments hear the outcome through
     * PermissionCallback.onPermissionResult.
     */
    public void requestPermission(Context context, permission.PermissionHelper.PermissionType type, int requestCode,
            boolean showRationale) {
        androidx.core.app.ActivityCompat.requestPermissions(this, permission.PermissionHelper.permissionsOf(type),
                requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int r : grantResults) {
            granted &= r == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }
        for (androidx.fragment.app.Fragment f : new java.util.ArrayList<>(permissionFragments)) {
            if (f instanceof permission.PermissionCallback) {
                ((permission.PermissionCallback) f).onPermissionResult(granted, requestCode);
            }
        }
    }

    public void registerFragment(androidx.fragment.app.Fragment fragment) {
        permissionFragments.add(fragment);
    }

    public void unregisterFragment(androidx.fragment.app.Fragment fragment) {
        permissionFragments.remove(fragment);
    }

    /**
     * Called after the album opened a day's gallery.
     */
    public void onPhotoOpened() {
    }

    /**
     * The page transition after starting a screen.
     */
    public void overrideTransition() {
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Called when the account was signed out; the launcher overrides it.
     */
    public void onLogoutFinished() {
    }

    private final java.util.Map<Integer, ActivityResultCallback> resultCallbacks = new java.util.HashMap<>();
    private int nextRequestCode = 0x100;

    /** Starts the screen; its result goes to cb (which may be null). */
    public void startForResult(android.content.Intent intent, ActivityResultCallback cb) {
        int requestCode = nextRequestCode++;
        if (cb != null) {
            resultCallbacks.put(requestCode, cb);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultCallback cb = resultCallbacks.get(requestCode);
        if (cb != null) {
            resultCallbacks.remove(requestCode);
            cb.onResult(requestCode, resultCode, data);
        }
    }

    /** Sets the text of the screen's title bar (the view tv_bar_title). */
    public void setBarTitle(int resId) {
        ((android.widget.TextView) findViewById(com.pelrelio.R.id.tv_bar_title)).setText(resId);
    }
}

/*
 * Shows the privacy permission settings screen as five rows, each made of a card, a state label
 * and a detail link held together in a PermissionItem. All views are bound and given listeners
 * once in onCreate, and onResume then refreshes the state labels from the current runtime
 * permission results. Tapping a card opens the system app settings, except the cloud storage card,
 * which only shows an information dialog. Tapping a detail link navigates to a permission detail
 * page keyed by a fixed string per row. The storage row is visible, and its label refreshed, only
 * below Android 10.
 */
package com.pelrelio.activity.more;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import throttle.ThrottleClickListener;

import com.pelrelio.R;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.un.componentax.utils.PermissionSettingsUtils;

import logging.Logger;
import navigation.BindNavigator;

public class ActivityPermissionSettings extends BaseActivity {

    private PermissionItem cameraItem;
    private PermissionItem micItem;
    private PermissionItem storageItem;
    private PermissionItem locationItem;
    private PermissionItem cloudItem;

    /**
     * Groups the three views of one row so that the listener setup and the refresh can treat every
     * row the same way; the fields are final and are set once in initViews2.
     */
    protected static class PermissionItem {
        public final CardView card;
        public final AppCompatTextView state;
        public final AppCompatTextView detail;

        public PermissionItem(CardView card, AppCompatTextView state, AppCompatTextView detail) {
            this.card = card;
            this.state = state;
            this.detail = detail;
        }
    }

    // 创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_settings);
        // Views must be bound here, because onResume runs after onCreate and
        // refreshPermissionStates reads the row fields without null checks.
        initData();
        initViews2();
    }

    private void initData() {
    }

    private void initViews2() {
        setBarTitle(R.string.str_privacy_permission_settings);
        // The back button id is then handled in onTitleBarClick, which calls onBackPressed.
        registerClick(R.id.btn_bar_back);
        cameraItem = new PermissionItem(
                findViewById(R.id.vCameraPermCard),
                findViewById(R.id.vCameraPermState),
                findViewById(R.id.vUserCameraDetail)
        );

        micItem = new PermissionItem(
                findViewById(R.id.vMicPermCard),
                findViewById(R.id.vMicPermState),
                findViewById(R.id.vUserMicDetail)
        );

        storageItem = new PermissionItem(
                findViewById(R.id.vStoragePermCard),
                findViewById(R.id.vStoragePermState),
                findViewById(R.id.vUserStorageDetail)
        );
        locationItem = new PermissionItem(
                findViewById(R.id.vLocationPermCard),
                findViewById(R.id.vLocationPermState),
                findViewById(R.id.vUserLocationDetail)
        );
        cloudItem = new PermissionItem(
                findViewById(R.id.vCloudStorageCard),
                findViewById(R.id.vCloudStorageState),
                findViewById(R.id.vCloudStorageDetail)
        );
        // Card taps hand the user over to the system settings page; when they come back, onResume
        // runs and the state label shows the new grant result.
        cameraItem.card.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCameraPerm.vItemCard");
                PermissionSettingsUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        cameraItem.detail.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCameraPerm.vItemDetail");
                // Each detail link passes its own key string exactly as written ("camera",
                // "Microphone", "fileStore", "Location", "videoRecording"), so renaming a key
                // changes which detail page opens.
                BindNavigator.openPermissionDetail(ActivityPermissionSettings.this, "camera");
            }
        });

        micItem.card.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhMicPerm.");
                PermissionSettingsUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        micItem.detail.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhMicPerm.vItemDetail");
                BindNavigator.openPermissionDetail(ActivityPermissionSettings.this, "Microphone");
            }
        });

        storageItem.card.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhStoragePerm.");
                PermissionSettingsUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        storageItem.detail.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhStoragePerm.vItemDetail");
                BindNavigator.openPermissionDetail(ActivityPermissionSettings.this, "fileStore");
            }
        });

        locationItem.card.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhLocationPerm.");
                PermissionSettingsUtils.openAppSettings(ActivityPermissionSettings.this);
            }
        });
        locationItem.detail.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhLocationPerm.vItemDetail");
                BindNavigator.openPermissionDetail(ActivityPermissionSettings.this, "Location");
            }
        });

        cloudItem.card.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCloudStoragePerm.vItemCard.");
                // Cloud storage is not a runtime permission, so there is no settings page to open;
                // instead a dialog with only an OK button explains its use.
                PwInfoDialog dialog = new PwInfoDialog(context);
                dialog.setContent(getString(R.string.str_user_cloud_storage_use_content));
                dialog.hideCancelButton();
                dialog.setOkText(null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming only logs the tap; no state changes.
                        Logger.log("[ActivityPermissionSettings]onClick() OkBtn.");
                    }
                });
                dialog.show();
            }
        });
        cloudItem.detail.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                Logger.log("[ActivityPermissionSettings]onThrottleClick() vhCloudStoragePerm.vItemDetail.");
                BindNavigator.openPermissionDetail(ActivityPermissionSettings.this, "videoRecording");
            }
        });

        // 存储权限 根据 sdk 版本显示隐藏, 具体存储权限的详情不会显示 sdk>Android 10(Q)
        if (isBelowAndroid10()) {
            // Below Android 10 both the card and the detail link are shown, matching the
            // WRITE_EXTERNAL_STORAGE check in refreshPermissionStates.
            storageItem.card.setVisibility(View.VISIBLE);
            storageItem.detail.setVisibility(View.VISIBLE);
        } else {
            // From Android 10 on, the row is hidden and refreshPermissionStates skips the storage
            // check, so its state label is never written there.
            storageItem.card.setVisibility(View.GONE);
            storageItem.detail.setVisibility(View.GONE);
        }
    }

    /**
     * VERSION_CODES.Q is API 29, so a device on API 28 returns true and one on API 29 or later
     * returns false.
     */
    private static boolean isBelowAndroid10() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    private boolean isPermissionGranted(String permission) {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so any denied
        // state, including "ask every time", counts as not granted.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Sets each label to the "opened" text when granted and to the "go to settings" text
     * otherwise. The cloud row is never updated here, and location counts as granted only when
     * fine location is held.
     */
    private void refreshPermissionStates() {
        Logger.log("[ActivityPermissionSettings]updateAllItemState() called");
        if (isPermissionGranted(Manifest.permission.CAMERA)) {
            cameraItem.state.setText(R.string.str_user_permission_opened);
        } else {
            cameraItem.state.setText(R.string.str_user_permission_to_setting);
        }
        if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
            micItem.state.setText(R.string.str_user_permission_opened);
        } else {
            micItem.state.setText(R.string.str_user_permission_to_setting);
        }

        if (isBelowAndroid10()) {
            if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                storageItem.state.setText(R.string.str_user_permission_opened);
            } else {
                storageItem.state.setText(R.string.str_user_permission_to_setting);
            }
        }

        if (isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            locationItem.state.setText(R.string.str_user_permission_opened);
        } else {
            locationItem.state.setText(R.string.str_user_permission_to_setting);
        }
    }
    // 恢复
    @Override
    protected void onResume() {
        super.onResume();
        Logger.log("[ActivityPermissionSettings]onResume() called.");
        // Running the refresh on every resume covers both the first display and a return from the
        // system settings page.
        refreshPermissionStates();
    }

    @Override
    protected void onTitleBarClick(int id) {
        if (R.id.btn_bar_back == id) {
            Logger.log("[ActivityPermissionSettings]onClick() btn_bar_back.");
            // Only the back button id is acted on; any other title-bar id is ignored.
            onBackPressed();
        }
    }
}

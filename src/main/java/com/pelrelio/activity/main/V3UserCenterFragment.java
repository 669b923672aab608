/*
 * Builds the user center screen. Once the view is created, it checks the current SDK account, sets
 * the logout button's label, binds click handling on each settings row and hides rows by account
 * type and feature flag. onClick routes each row to its screen, or to cache clearing, a country
 * prompt, logout or a web view of owned devices. Cache clearing and logout run off the main thread
 * behind the activity's loading dialog and report back on the main thread, through uiHandler3 or
 * runOnUiThread. A native ad is loaded when the message queue goes idle, resumed in onResume and
 * released in onDestroy.
 */
package com.pelrelio.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.login.ResetPswHaveLoginActivity;
import com.pelrelio.activity.more.ActivityAbout;
import com.pelrelio.activity.more.ActivityAlexa;
import com.pelrelio.activity.more.ActivityAppSetting;
import com.pelrelio.activity.more.ActivityManual;
import com.pelrelio.activity.more.ActivityOtherSettings;
import com.pelrelio.activity.more.ActivityProblemFeedback;
import com.pelrelio.activity.more.ActivityWebview;
import com.pelrelio.activity.more.DeleteAccountExplainActivity;
import com.pelrelio.base.BaseActivity;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.model.MdXmDevice;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.xmcamera.core.model.XmAccount;
import com.xmcamera.core.model.XmParamPushToken;
import com.xmcamera.core.model.XmPermissonAction;
import com.xmcamera.core.sys.XmSdkManager;

import hb.BindLogger;
import threads.ThreadUtils;
import handlers.WeakFragmentHandler;
import monitor.DeviceMonitor;
import monitor.MonitorRegistry;
import navigation.BindNavigator;
import countrypicker.CountryPickerParams;
import logging.Logger;
import com.pelrelio.myutil.pushprefs.PushTokenStore;
import feature.FeatureUtils;
import url.UrlUtils;
import com.pelrelio.myutil.storage.StoragePaths;
import ads.NativeAdLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class V3UserCenterFragment extends BaseFragment {


    private View rootView;
    private TextView titleView;
    private LinearLayout appSettingLayout;
    private LinearLayout aboutLayout;
    private LinearLayout modifyPswLayout;
    private LinearLayout countryLayout;
    private LinearLayout voiceAccessLayout;
    private LinearLayout transferOrderLayout;

    private DeviceMonitor devMonitor;
    /**
     * Filled in onViewCreated with one entry per device whose owner type is 0, starting from a new
     * empty list each time the view is created.
     */
    private ArrayList<CameraItem> cameraItems;

    /**
     * Both ad containers are looked up in onViewCreated, and loadNativeAd2 passes whatever they
     * hold at that moment to the loader.
     */
    private ViewGroup adContainerParent;
    private FrameLayout adContainer;

    /**
     * Created by each ad load and kept so onResume can resume it and onDestroy can destroy it and
     * drop the reference.
     */
    private NativeAdLoader nativeAdLoader;

    private PwInfoDialog countryDialog;


    /**
     * Its handleMessage only defers to the base class. clearCache uses it just to post the success
     * message back to the main thread after a delay.
     */
    Handler uiHandler3 = new WeakFragmentHandler<com.pelrelio.activity.main.V3UserCenterFragment>(
            this) {
        @Override
        public void handleMessage(com.pelrelio.activity.main.V3UserCenterFragment t, Message msg) {
            super.handleMessage(t, msg);
        }
    };

    /**
     * Reports whether there is anything to clear. It returns false for a null or missing path and
     * for an existing directory with no entries, and true for an existing plain file or a
     * directory with at least one entry. For example, an empty cache directory returns false, so
     * clearCache shows the no-files toast instead of deleting.
     */
    private boolean hasCacheFiles(File file) {
        if (file == null) {
            return false;
        }

        if (!file.exists()) {
            return false;
        }

        if (file.isDirectory()) {
            int fileNum = file.listFiles().length;
            if (fileNum == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for a demo or local account. onViewCreated calls it only after checking that the
     * current account is non-null, and uses it to choose the logout button's label.
     */
    private boolean isDemoOrLocalAccount() {
        if (xmSystem.xmGetCurAccount().isDemo()
                || xmSystem.xmGetCurAccount().isLocal()) {
            return true;
        }
        return false;
    }

    /**
     * Shows the loading dialog on the calling thread, then checks and deletes the cache directory
     * on a ThreadUtils worker.
     */
    private void clearCache() {
        activity.showLoadingDialog();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String filePath = StoragePaths.getCacheDir();
                    File file = new File(filePath);
                    // Only a non-empty cache directory is deleted, and deleteRecursively removes
                    // the root directory itself too, not just its contents.
                    if (hasCacheFiles(file)) {
                        deleteRecursively(file);
                        // The success path waits 2000 ms on the main thread before closing the
                        // dialog and showing the cleared toast.
                        uiHandler3.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.dismissLoadingDialog();
                                BindLogger.showToast(activity, R.string.clear_suc);
                            }
                        }, 2000);
                    } else {
                        activity.dismissLoadingDialog();
                        BindLogger.showToast(activity, R.string.clear_no_file);
                    }
                } catch (Exception e) {
                    // Any exception from resolving the path or deleting closes the dialog with no
                    // toast.
                    activity.dismissLoadingDialog();
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param fileOrDirectory 需要清理的文件根目录
     */
    public static void deleteRecursively(File fileOrDirectory) {
        // A null or missing path does nothing, and a plain file passed in directly is left in
        // place, since only the directory branch deletes.
        if (null == fileOrDirectory || !fileOrDirectory.exists()) {
            return;
        }
        if (fileOrDirectory.isDirectory()) {
            // Files are deleted directly and subdirectories recurse first, so each directory has
            // had its entries removed before its own delete runs.
            for (File child : fileOrDirectory.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            // The directory is removed last because File.delete does not remove a directory that
            // still has entries.
            fileOrDirectory.delete();
        }
    }

    /**
     * Holds the id, name and online flag of one device for cameraItems, and is filled only through
     * these setters in onViewCreated.
     */
    class CameraItem {
        int cameraId;
        String name;
        boolean online;

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }
    }

    /**
     * Looks up the monitor registered under TAG_DEV_MONITOR, stores it in devMonitor, and returns
     * the devices whose owner type is 0, in monitor order. For example, devices with owner types
     * 0, 1, 0 give a list holding the first and third. It returns null rather than an empty list
     * when no monitor is registered.
     */
    private List<MdXmDevice> getOwnedDevices() {
        List<MdXmDevice>  mdFilterDevInfoList = new ArrayList<>();
        devMonitor = (DeviceMonitor) MonitorRegistry
                .get("TAG_DEV_MONITOR");
        if (devMonitor == null) {
            return null;
        }
        ArrayList<MdXmDevice> mdXmDevices = (ArrayList<MdXmDevice>) devMonitor.getDevices();
        for (int i = 0; i < mdXmDevices.size(); i++) {
            if(mdXmDevices.get(i).getDevInfo().getmOwnerType() == 0){
                mdFilterDevInfoList.add(mdXmDevices.get(i));
            }
        }
        return  mdFilterDevInfoList;
    }

    private void bindTitle(View v) {
        titleView = v.findViewById(R.id.v2_tv_title);
    }

    /**
     * Opens the country picker with CountryPickerParams built from true. The result callback is
     * empty, so nothing on this screen changes when the picker returns.
     */
    private void openCountrySelection() {
        CountryPickerParams navigationRequest = new CountryPickerParams(true);
        BindNavigator.navigate(activity, navigationRequest,
                new BaseActivity.ActivityResultCallback() {
                    @Override
                    public void onResult(int requestCode, int resultCode, Intent data) {
                    }
                });
    }

    /**
     * Builds a new dialog on every call and keeps the latest one in countryDialog. Only the
     * confirm button leads on to the picker.
     */
    private void showCountryDialog() {
        countryDialog = new PwInfoDialog(getActivity());
        countryDialog.setTitleText(R.string.dialog_title);
        countryDialog.setContent("需要更改您定位的国家吗？");
        countryDialog.setConfirmButton(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                openCountrySelection();
            }
        });
        countryDialog.show();
    }

    /**
     * Skips the ad, logging the reason, when there is no account or the account is local or demo.
     * Otherwise it creates a new loader and loads into the two containers for the current user id.
     */
    private void loadNativeAd2() {
        XmAccount account = xmSystem.xmGetCurAccount();
        if (account == null) {
            Logger.log("[V3UserCenterFragment]loadNativeAd() cancel, accout is null.");
            return;
        }
        if (account.isLocal() || account.isDemo()) {
            Logger.log("[V3UserCenterFragment]loadNativeAd() cancel, account is local or demo, account=["
                    + account + "].");
            return;
        }
        int thisUserId = account.getmUserId();
        Logger.log("[V3UserCenterFragment]loadNativeAd() called, userId=[" + thisUserId + "].");
        nativeAdLoader = new NativeAdLoader(4);
        nativeAdLoader.load(activity, adContainerParent, adContainer, thisUserId);
    }

    /**
     * The account work runs on a new thread. The push token is reset to an empty string for the
     * current username while still logged in. After that, the login state is cleared, both logouts
     * run, and the activity is told the logout is done (on the main thread, the loading dialog
     * dismissed first). With no current account, none of this happens.
     */
    private void logout2() {
        Logger.log("[V3UserCenterFragment]logout() called.");
        activity.showLoadingDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                XmAccount curAccount = xmSystem.xmGetCurAccount();
                if (curAccount != null) {
                    String username = curAccount.getmUsername();
                    xmSystem.XmSetPushToken(new XmParamPushToken(username, curAccount.getmTokenType(), ""));
                    PushTokenStore.markLoggedOut(activity);
                    xmSystem.xmLogout();
                    xmSystem.xmIotLogout();
                    // This Runnable runs on a plain Thread, so the dialog and the activity
                    // callback have to be moved back to the main thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.dismissLoadingDialog();
                            activity.onLogoutFinished();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    protected void onQueueIdle() {
        // The ad load starts here, once the base fragment reports the queue idle, rather than
        // during view creation.
        super.onQueueIdle();
        loadNativeAd2();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Result of the account deletion flow started from onClick
        if (requestCode == 101) {
            // Only result code 1001 for request 101 leads to logout. Any other result or request
            // code is ignored, and super is not called.
            if (resultCode == 1001) {
                logout2();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. An id not listed here has no effect.
        int i = v.getId();
        if (i == R.id.app_setting) {
            // This branch reads the account from XmSdkManager directly. A null account makes the
            // click do nothing, and a demo account gets the no-permission toast instead of the
            // settings screen.
            XmAccount xmCurAccount = XmSdkManager.getInstance().xmGetCurAccount();
            if (xmCurAccount == null) {
                return;
            }
            if (xmCurAccount.isDemo()) {
                BindLogger.showToast(getActivity(), R.string.you_do_not_have_this_permission);
            } else {
                startActivity(new Intent(activity, ActivityAppSetting.class));
                activity.overrideTransition();
            }
        } else if (i == R.id.feedback) {
            startActivity(new Intent(activity, ActivityProblemFeedback.class));
            activity.overrideTransition();
        } else if (i == R.id.manual) {
            startActivity(new Intent(activity, ActivityManual.class));
            activity.overrideTransition();
        } else if (i == R.id.other_settings) {
            startActivity(new Intent(activity, ActivityOtherSettings.class));
            activity.overrideTransition();
        } else if (i == R.id.about) {
            startActivity(new Intent(activity, ActivityAbout.class));
            activity.overrideTransition();
        } else if (i == R.id.modify_psw) {
            // Password change is gated by the SDK permission check, not by the demo or local
            // flags.
            if (xmSystem.xmCheckAccountPermisstion(XmPermissonAction.Account_ModifyPsw)) {
                startActivity(new Intent(activity, ResetPswHaveLoginActivity.class));
                activity.overrideTransition();
            } else {
                BindLogger.showToast(getActivity(), R.string.you_do_not_have_this_permission);
            }
        } else if (i == R.id.btn_log_out) {
            // The button reads login for demo or local accounts and quit otherwise, but both
            // labels lead to logout2.
            logout2();
        } else if (i == R.id.clear) {
            clearCache();
        } else if (i == R.id.choise_country) {
            showCountryDialog();
        } else if (i == R.id.rl_delete_account) {
            Intent explain = new Intent(activity, DeleteAccountExplainActivity.class);
            // Request code 101 links this launch to the check in onActivityResult.
            startActivityForResult(explain, 101);
            activity.overrideTransition();
        } else if (i == R.id.vVoiceAccess) {
            startActivity(new Intent(activity, ActivityAlexa.class));
            activity.overrideTransition();
        } else if (i == R.id.rl_transfer_order) {
            // The web view gets a URL built from the server code and a parameter string built from
            // the owned devices. getOwnedDevices hands null to buildParamString when no monitor is
            // registered. Unlike the other rows, this launch does not call overrideTransition.
            String url = UrlUtils.buildCodeUrl(xmSystem.xmGetServerCode());
            String para = UrlUtils.buildParamString(getActivity(), true,getOwnedDevices());
            Intent intent = new Intent(getActivity(), ActivityWebview.class);
            intent.putExtra("KEY_CODE_FLAG", 1);
            intent.putExtra("KEY_CODE_URL", url);
            intent.putExtra("KEY_CODE_PARAM", para);
            startActivity(intent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching to the container. rootView is kept because onViewCreated
        // finds the ad containers through it.
        rootView = inflater.inflate(R.layout.fragment_v2_user_center,
                container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the loader and clears the field, so onResume and any later load see no loader.
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until onQueueIdle has loaded an ad, and always for local or demo accounts, there is no
        // loader to resume.
        if (nativeAdLoader != null) {
            nativeAdLoader.resume();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no current account, the hosting activity is closed and nothing is bound. The steps
        // below call xmGetCurAccount again and depend on it being non-null.
        if (xmSystem.xmGetCurAccount() == null) {
            activity.finish();
            return;
        }

        cameraItems = new ArrayList<>();
        // Same owner-type-0 filter as getOwnedDevices, but each match is copied into a CameraItem
        // holding its name, camera id and online flag.
        devMonitor = (DeviceMonitor) MonitorRegistry.get("TAG_DEV_MONITOR");
        if (devMonitor != null) {
            ArrayList<MdXmDevice> xmDeviceMonitors = (ArrayList<MdXmDevice>) devMonitor.getDevices();
            for (int i = 0; i < xmDeviceMonitors.size(); i++) {
                if (xmDeviceMonitors.get(i).getDevInfo().getmOwnerType() == 0) {

                    CameraItem cameraItem = new CameraItem();
                    cameraItem.setName(xmDeviceMonitors.get(i).getDevInfo().getmName());
                    cameraItem.setCameraId(xmDeviceMonitors.get(i).getDevInfo().getmCameraId());
                    cameraItem.setOnline(xmDeviceMonitors.get(i).isOnline());

                    cameraItems.add(cameraItem);
                }
            }
        }

        bindTitle(view);
        titleView.setText(R.string.app_setting);

        Button btnLogout = (Button) findViewById2(R.id.btn_log_out);
        // The label depends on account type, but the click always goes to logout2.
        if (isDemoOrLocalAccount()) {
            btnLogout.setText(R.string.login);
        } else {
            btnLogout.setText(R.string.quit);
        }

        appSettingLayout = (LinearLayout) findViewAndBindClick(R.id.app_setting);
        findViewAndBindClick(R.id.feedback);
        aboutLayout = (LinearLayout) findViewAndBindClick(R.id.about);
        modifyPswLayout = (LinearLayout) findViewAndBindClick(R.id.modify_psw);
        countryLayout = (LinearLayout) findViewAndBindClick(R.id.choise_country);
        voiceAccessLayout = (LinearLayout) findViewAndBindClick(R.id.vVoiceAccess);
        findViewAndBindClick(R.id.btn_log_out);
        findViewAndBindClick(R.id.other_settings);
        findViewAndBindClick(R.id.clear);
        findViewAndBindClick(R.id.rl_delete_account);
        findViewAndBindClick(R.id.vVoiceAccess);
        transferOrderLayout = (LinearLayout) findViewAndBindClick(R.id.rl_transfer_order);

        // The manual row is bound first and then hidden when the feature flag is off.
        View hideOrShow = findViewAndBindClick(R.id.manual);
        if (FeatureUtils.isManualEnabled()) {
        } else {
            hideOrShow.setVisibility(View.GONE);
        }

        // For local accounts, the app setting and password rows are hidden, and the feedback row's
        // top margin is set to 0.
        if (xmSystem.xmGetCurAccount().isLocal()) {
            LinearLayout fd = (LinearLayout) findViewById2(R.id.feedback);
            LinearLayout.LayoutParams lpdd = (LinearLayout.LayoutParams) fd.getLayoutParams();
            lpdd.topMargin = 0;
            fd.setLayoutParams(lpdd);

            appSettingLayout.setVisibility(View.GONE);
            modifyPswLayout.setVisibility(View.GONE);
        }

        View otherSettings = findViewById2(R.id.other_settings);
        View othersep = findViewById2(R.id.sep_other_settings_bottom);
        // The other settings row and its bottom separator are hidden for every account, even
        // though the row was bound for clicks above.
        otherSettings.setVisibility(View.GONE);
        othersep.setVisibility(View.GONE);

        // These lookups are the last step of view setup. The ad load in onQueueIdle uses whatever
        // these fields hold when it runs.
        adContainerParent = rootView.findViewById(R.id.ad_container_parent);
        adContainer = rootView.findViewById(R.id.ad_container);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}

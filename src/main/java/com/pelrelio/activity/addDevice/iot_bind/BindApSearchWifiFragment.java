/*
 * Lets the user choose the Wi-Fi network a camera should join while binding a device: it asks the
 * camera, over the phone's current Wi-Fi, which networks it can see, and lists them strongest
 * first. A background SearchWifiRunnable fetches the networks through requestWifiList, filters and
 * sorts them into wifiList, then posts one of three outcomes to the UI thread: the list, the
 * no-network layout or the rebind tip. Picking an entry (after a weak-signal warning when needed),
 * or typing a network by hand, opens a password dialog. Once WifiConfigHelper reports a successful
 * connect, bindWithAp fills the activity's bind data and moves to the next step. searchCount and
 * retryDeclined limit repeated searches, and dialogs are shown through runOnUiThread because some
 * callers run on worker threads.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myutil.AppContextHolder;
import com.pelrelio.myutil.IpAddressConverter;
import com.pelrelio.widget.common.button.CommonButton;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.editview.PasswordText;
import com.pelrelio.widget.pullrefreshview.SuperSwipeRefreshLayout;
import com.xmcamera.core.model.XmApSearchWifiRecvInfo;
import com.xmcamera.core.model.XmApSearchWifiReqInfo;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.sys.XmSdkManager;

import e7.WifiConfigHelper;
import wificonfig.WifiConnectListener;

import hb.BindHelper;
import hb.StringUtils;

import threads.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import logging.Logger;
import wifiutil.WifiSsidUtils;
import z3.DeviceInfoFormatter;

public class BindApSearchWifiFragment extends BaseFragment {
    /**
     * Both fields are set in onAttach from the same host activity. addDeviceCallback supplies the
     * flow mode, the AP-mode flag and the bind data, and addDeviceNavigator moves between steps.
     * Both stay null if the cast fails.
     */
    AddDeviceActivity addDeviceCallback;
    AddDeviceListener addDeviceNavigator;

    private SuperSwipeRefreshLayout refreshLayout;
    private ListView wifiListView;
    /**
     * Filtered, RSSI-sorted networks that the adapter and the dialogs index by position. It is
     * package-visible so WifiPasswordConfirmListener can read the chosen SSID.
     */
    List<XmApSearchWifiRecvInfo> wifiList;
    /**
     * Unfiltered copy of the last successful result, kept alongside wifiList.
     */
    private List<XmApSearchWifiRecvInfo> wifiListAll;
    private WifiListAdapter wifiAdapter;

    private CommonButton researchButton, inputWifiButton, researchNoWifiButton, rebindButton;

    private LinearLayout apListLayout;
    private RelativeLayout noWifiLayout, searchErrLayout;

    /**
     * Number of searches started. searchWifi blocks the fifth one with the rebind tip unless
     * retryDeclined is set, and a timeout resets the count to 3.
     */
    private int searchCount = 0;
    /**
     * Set when the user dismisses the rebind tip; from then on searches are no longer capped.
     */
    private boolean retryDeclined = false;

    /**
     * Created in onViewCreated; onReceive unregisters it once it reacts.
     */
    WifiConnectReceiver wifiReceiver;

    private TextView testText;
    /**
     * Eye-toggle state for the manual entry dialog; it is reset to false when that dialog is
     * confirmed or cancelled.
     */
    private boolean passwordVisible = false;

    /**
     * click wifi listview item: ask for the password of the chosen wifi
     * @param position position of cam's wifi list
     */
    private void onWifiItemSelected(int position) {
        // A strength below 3 on the camera's 0 to 5 icon scale triggers a weak-signal warning
        // first. For example, RSSI 2 warns, while RSSI 3 goes straight to the password prompt.
        if (wifiList.get(position).getRSSI() < 3) {
            showWeakSignalDialog(position);
        } else {
            showPasswordDialog(position);
        }
    }

    /**
     * Removes in place each entry whose SSID fails StringUtils.isNotEmpty; the remaining entries
     * keep their order.
     */
    private void removeInvalidWifi(List<XmApSearchWifiRecvInfo> datas) {
        if (datas == null) return;

        for (int i = 0; i < datas.size(); i++) {
            XmApSearchWifiRecvInfo info = datas.get(i);
            if (!StringUtils.isNotEmpty(info.getSSID())) {
                // After a removal the next entry shifts into index i, so i is stepped back to
                // check it. That way two blank SSIDs in a row are both removed.
                datas.remove(i);
                i--;
            }
        }
    }

    /**
     * Runs off the UI thread, started by searchWifi through ThreadUtils, because requestWifiList
     * blocks on the SDK call and sleeps. UI changes are posted back with runOnUiThread.
     */
    class SearchWifiRunnable implements Runnable {
        @Override
        public void run() {
            activity.showLoading();

            try {
                // Waits a second before asking the camera. An interrupt only prints the stack
                // trace, and the search goes on.
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The lists are created on the first search, then cleared and refilled on later ones,
            // so the same wifiList object is kept throughout.
            if (wifiList == null) {
                wifiList = new ArrayList<>();
            }
            if (wifiListAll == null) {
                wifiListAll = new ArrayList<>();
            }
            // Requests up to 64 entries starting at index 0 in a single call.
            int totalRequest = 64;
            int fromId = 0;
            new StringBuilder()
                    .append("searchWifiRunnable totale = ")
                    .append(totalRequest)
                    .append("  fromId = ").append(fromId);
            Logger.log("seaarchWifiRecvInfos", "seaarchWifiRecvInfos total:"
                    + totalRequest + ", fromId:" + fromId);

            List<XmApSearchWifiRecvInfo> result = requestWifiList(totalRequest, fromId);

            activity.hideLoading();

            // a failed request keeps the previous list
            if (result != null) {
                Logger.log("seaarchWifiRecvInfos", "seaarchWifiRecvInfos result.size:" + result.size());

                wifiList.clear();
                wifiListAll.clear();
                wifiList.addAll(result);
                wifiListAll.addAll(result);
            }

            // Filtering and sorting act on wifiList only, so wifiListAll keeps any blank-SSID
            // entries. Both steps also run after a failed request, on the list kept from before.
            removeInvalidWifi(wifiList);
            sortByRssi(wifiList);

            if (wifiList != null && wifiList.size() != 0){
                new StringBuilder()
                        .append("searchWifiRunnable mDatas size = ")
                        .append(wifiList.size());
                new StringBuilder()
                        .append("searchWifiRunnable mDatasTotal size = ")
                        .append(wifiListAll.size());

                // Each successful search builds a fresh adapter and shows the list layout, which
                // clearPage hid before the search started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wifiAdapter = new WifiListAdapter(activity, wifiList);
                        wifiListView.setAdapter(wifiAdapter);
                        apListLayout.setVisibility(View.VISIBLE);
                    }
                });

            } else if (wifiList != null && wifiList.size() == 0){
                // The camera answered, but no named network survived filtering.
                showNoWifiLayout();
            } else {
                Logger.log("searchWifiRunnable", "mDatas is null");
                showSearchTimeout();
            }
        }
    }

    class WifiListAdapter extends BaseAdapter {
        /**
         * The array is indexed directly by getRSSI, so RSSI must be 0 to 5 for getView to find an
         * icon.
         */
        int rssiIcons[] = new int[] {R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3, R.drawable.wifi4, R.drawable.wifi5};
        Context context;
        /**
         * Same list object as the fragment's wifiList, so clearing and refilling it there changes
         * what this adapter reports.
         */
        List<XmApSearchWifiRecvInfo> wifiList;

        public WifiListAdapter(Context context, List<XmApSearchWifiRecvInfo> wifiList) {
            this.context = context;
            this.wifiList = wifiList;
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int i) {
            return wifiList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are recycled: a view is inflated and its holder stored as the tag only when
            // ListView passes no view to reuse.
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_wifi_list, null);
                holder.ssidText = view.findViewById(R.id.tv_ssid);
                holder.rssiIcon = view.findViewById(R.id.img_wifi_rssi);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.ssidText.setText(wifiList.get(i).getSSID());
            holder.rssiIcon.setImageResource(rssiIcons[wifiList.get(i).getRSSI()]);
            Logger.log("RSSI", "RSSI:"+wifiList.get(i).getRSSI());
            return view;
        }

        class ViewHolder {
            public TextView ssidText;
            public ImageView rssiIcon;
        }
    }

    /**
     * Wires the toolbar, pull-to-refresh, list clicks and the result layouts. It must run before
     * searchWifi, because the search callbacks touch these views.
     */
    private void initViews(View parent) {
        ImageButton backBtn = parent.findViewById(R.id.btn_bar_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addDeviceNavigator.last();
            }
        });

        TextView titleText = parent.findViewById(R.id.tv_bar_title);
        titleText.setText(R.string.choise_camera_wifi);

        refreshLayout = parent.findViewById(R.id.vRefreshLayout);
        // Pull-to-refresh starts a new search and ends the spinner at once; the activity's loading
        // indicator covers the search itself.
        refreshLayout.setOnPullRefreshListener(new SuperSwipeRefreshLayout.OnPullRefreshListener() {
            @Override
            public void onRefresh() {
                searchWifi();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onPullDistance(int distance) {

            }

            @Override
            public void onRefreshing(boolean isRefreshing) {

            }
        });

        wifiListView = parent.findViewById(R.id.listview_wifi);
        wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                onWifiItemSelected(position);
            }
        });

        apListLayout = (LinearLayout) findViewById2(R.id.ll_ap_list);

        searchErrLayout = parent.findViewById(R.id.rl_search_err);
        noWifiLayout = parent.findViewById(R.id.rl_search_no_wifi);

        // Rebind from the error layout goes back one step, the same as the toolbar back button.
        rebindButton = (CommonButton) findViewAndBindClick(R.id.btn_rebind);
        rebindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDeviceNavigator.last();
            }
        });

        researchNoWifiButton = (CommonButton) findViewAndBindClick(R.id.btn_re_search_by_no_wifi);
        researchNoWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchWifi();
            }
        });

        researchButton = (CommonButton) findViewById2(R.id.btn_re_search);
        researchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchWifi();
            }
        });

        inputWifiButton = (CommonButton) findViewById2(R.id.btn_input_wifi);
        inputWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showManualWifiInput();
            }
        });
        inputWifiButton.setVisibility(View.VISIBLE);

        testText = (TextView) findViewById2(R.id.tv_test);
    }

    /**
     * hide the list, search error and no wifi layouts
     */
    private void clearPage() {
        apListLayout.setVisibility(View.GONE);
        searchErrLayout.setVisibility(View.GONE);
        noWifiLayout.setVisibility(View.GONE);
    }

    /**
     * Counts the attempt, clears the page on the UI thread, then runs the search on a worker.
     * searchCount starts at 0, so calls one to four go through. The fifth call (count 4) shows the
     * rebind tip instead, unless retryDeclined is set.
     */
    private void searchWifi() {
        if (searchCount > 3 && !retryDeclined) {
            showRebindTip();
            return;
        }
        searchCount += 1;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearPage();
            }
        });
        ThreadUtils.execute(new SearchWifiRunnable());
    }

    private void showSearchTimeout() {
        // Sets connectingWifi so WifiConnectReceiver starts reacting. It also sets the counter to
        // 3, which allows exactly one more search: that search raises the count to 4, and the call
        // after it is blocked.
        connectingWifi = true;;
        searchCount = 3;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The list layout stays visible with whatever it held while the rebind tip is
                // shown.
                apListLayout.setVisibility(View.VISIBLE);
                noWifiLayout.setVisibility(View.GONE);
                showRebindTip();
            }
        });
    }

    private void showNoWifiLayout() {
        // Also arms WifiConnectReceiver, then swaps the list layout for the no-network layout.
        connectingWifi = true;;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                apListLayout.setVisibility(View.GONE);
                noWifiLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * ask the camera for the wifi networks it can see
     * @param reqNum request total value
     * @param fromIdx wifi from index
     * @return wifi list info
     */
    private List<XmApSearchWifiRecvInfo> requestWifiList(int reqNum, int fromIdx) {
        // In non-AP mode, the phone's DHCP gateway serves as the address the request is sent to.
        WifiManager wifiMgr = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();

        int serverIp = dhcpInfo.gateway;
        // In flow mode 3 the gateway int is byte-swapped before use; bindWithAp applies the same
        // swap.
        if (addDeviceCallback.getFlow().mode == 3) {
            serverIp = IpAddressConverter.swapIpByteOrder(dhcpInfo.gateway);
        }

        String ip = "192.168.0.1";
        Logger.log("ApIp", "ApIp:"+ ip + IpAddressConverter.intToIp(serverIp));
        new StringBuilder().append("ApIp:").append(IpAddressConverter.intToIp(serverIp));

        XmApSearchWifiReqInfo reqInfo = new XmApSearchWifiReqInfo();
        reqInfo.setUserId(XmSdkManager.getInstance().xmGetCurAccount().getmUserId());

        reqInfo.setReqNum(reqNum);
        reqInfo.setFromIdx(fromIdx);
        // AP mode targets a fixed address and port, each of which a system property can override.
        // Otherwise the request uses the gateway and port 23456, which can also be overridden.
        if (addDeviceCallback.isApMode()) {
            // if ap add,ipAddr is 192.168.10.254
            reqInfo.setBindIpInt(IpAddressConverter.ipToInt(System.getProperty("pelrelio.bind.apIp", "192.168.10.254")));
            // bindPort is 19002
            reqInfo.setBindPort(Integer.getInteger("pelrelio.bind.apPort", 19002));
        } else {
            reqInfo.setBindIpInt(serverIp);
            reqInfo.setBindPort(Integer.getInteger("pelrelio.bind.ipcPort", 23456));
        }

        List<XmApSearchWifiRecvInfo> result = XmSdkManager.getInstance().sendIpcAp2SearchWifi(reqInfo);
        new StringBuilder()
                .append("searchWifiRecvInfos result: ")
                .append(new DeviceInfoFormatter().format(result));
        // A null or empty answer gets one more try after a second. The second result is returned
        // as is, so callers can still receive null or an empty list.
        if (result == null || result.size() == 0) {
            try {
                Thread.sleep(1000L);
                result = XmSdkManager.getInstance().sendIpcAp2SearchWifi(reqInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds the password prompt for the listed network at position and shows it on the UI thread.
     * Confirming hands off to WifiPasswordConfirmListener.
     */
    private void showPasswordDialog(int position) {
        // These are the last SSID and password saved by bindWithAp. The password is prefilled only
        // when the saved SSID matches the chosen one.
        String mSSID = activity.getString("KEY_SSID", "");
        String mPWD = activity.getString("KEY_PWD", "");

        PwInfoDialog dialog = new PwInfoDialog(activity);
        // The localized prompt is a format string whose placeholder receives the SSID.
        String title = String.format(
                AppContextHolder.getInstance().getApp().getResources().getString(R.string.please_enter_the_wifi_password),
                wifiList.get(position).getSSID());
        dialog.setTitle(title);
        dialog.showInput(true, R.string.please_enter_the_correct_wifi_password);
        if (mSSID.equals(wifiList.get(position).getSSID())){
            dialog.setInputText(mPWD);
        }
        dialog.setOkText(R.string.confirm, new WifiPasswordConfirmListener(this, position, dialog));
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private boolean connectingWifi = false;
    /**
     * Lets the user type an SSID and password for a network that is not in the list. After a
     * successful connect it binds with position -1, which bindWithAp turns into an empty BSSID.
     */
    private void showManualWifiInput() {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.please_input_wifi_and_pwd);

        View view = LayoutInflater.from(activity).inflate(R.layout.item_input_wifi_and_psw, null);
        PasswordText et_wifi = view.findViewById(R.id.et_wifi);
        PasswordText et_psw = view.findViewById(R.id.et_password);
        ImageView cb_see_psw = view.findViewById(R.id.cb_see_psw);
        cb_see_psw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    passwordVisible = false;
                    et_psw.setPswVisible(false);
                    cb_see_psw.setImageResource(R.drawable.unshowpsw);
                } else {
                    passwordVisible = true;
                    et_psw.setPswVisible(true);
                    cb_see_psw.setImageResource(R.drawable.showpsw);
                }
            }
        });

        dialog.setContentView2(view);
        dialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                // Reset on both buttons so the eye toggle starts from the hidden state next time.
                passwordVisible = false;

                String ssid = et_wifi.getText().toString();
                String password = et_psw.getText().toString();

                // An empty SSID shows an error dialog, and no connect is attempted.
                if (TextUtils.isEmpty(ssid)) {
                    showEmptySsidDialog();
                    return;
                }

                WifiConfigHelper.connectWifi(activity, ssid, password, true, false, new WifiConnectListener() {
                    @Override
                    public void onSuccess() {
                        bindWithAp(-1, ssid, password);
                    }
                });
            }
        });
        dialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                passwordVisible = false;
            }
        });
        dialog.setCancelable(false);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Shown when searches are used up or time out. OK finishes the whole activity, while the
     * second button sets retryDeclined so searchWifi stops capping searches.
     */
    private void showRebindTip() {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.hideTitle();

        View view = LayoutInflater.from(activity).inflate(R.layout.item_text_stle1, null);
        TextView contentText = view.findViewById(R.id.tv_content);
        contentText.setText(R.string.go_to_reset_camera_to_rebind);
        dialog.setContentView2(view);

        dialog.setOkText(R.string.add_device_quit, new ConfirmListener() {
            @Override
            public void onConfirm() {
                activity.finish();
            }
        });
        dialog.setCancelText(R.string.upgrade_app_nomore, new DialogCancelListener() {
            @Override
            public void onCancel() {
                retryDeclined = true;
                dialog.dismiss();
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Warns about a weak signal; choosing to continue opens the same password dialog for that
     * position.
     */
    private void showWeakSignalDialog(int position) {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContent(R.string.current_wifi_weak);
        dialog.setOkText(R.string.still_to_use, new ConfirmListener() {
            @Override
            public void onConfirm() {
                showPasswordDialog(position);
            }
        });
        dialog.setCancelText(R.string.iot_change_wifi, new DialogCancelListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    private void showEmptySsidDialog() {
        PwInfoDialog dialog = new PwInfoDialog(activity);
        dialog.setTitle(R.string.dialog_title);
        dialog.setContent(R.string.the_wifi_ssid_is_null);
        dialog.hideCancelButton();
        dialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
            }
        });

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
    }

    /**
     * Final step of this page. It saves the SSID and password for the next prefill, sets account,
     * network and locale fields on the object getData returns, then advances. It is called from
     * WifiConnectCallback with a list position, or from manual entry with -1.
     */
    final void bindWithAp(int wifiPosition, String ssid, String password) {

        activity.putString("KEY_SSID", ssid);
        activity.putString("KEY_PWD", password);

        Context appContext =  getContext().getApplicationContext();
        WifiManager wifiMgr = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo mDhcpInfo = wifiMgr.getDhcpInfo();

        Locale locale = AppContextHolder.getInstance().getApp().getResources().getConfiguration().locale;
        XmBindInfo data = addDeviceCallback.getData();
        data.userId = XmSdkManager.getInstance().xmGetCurAccount().getmUserId();
        data.ssid = ssid;
        // -1 marks a typed network, which has no BSSID; any other value takes the BSSID from the
        // list entry at that position.
        data.bssid = wifiPosition == -1? "" : wifiList.get(wifiPosition).getBSSID();
        new StringBuilder()
                .append("goNext apBindInfo: ")
                .append(new DeviceInfoFormatter().format(data));
        data.password = password;
        // Uses the same mode-3 byte-order swap as requestWifiList, so the stored gateway matches
        // the one the search request used.
        if (addDeviceCallback.getFlow().mode == 3) {
            data.gateWayIp  = IpAddressConverter.swapIpByteOrder(mDhcpInfo.gateway);
        } else {
            data.gateWayIp = mDhcpInfo.gateway;
        }
        data.language = locale.getLanguage();
        // Raw UTC offset in seconds, ignoring daylight saving. For example, UTC+8 gives 28800000
        // ms / 1000 = 28800.
        data.timezone = TimeZone.getDefault().getRawOffset() / 1000;
        // A null or empty domain falls back to "sh"; a non-empty one is written back unchanged.
        if(addDeviceCallback.getData().domain == null || addDeviceCallback.getData().domain.isEmpty()) {
            data.domain = "sh";
        } else {
            data.domain = addDeviceCallback.getData().domain;
        }

        // go next
        addDeviceNavigator.next();
    }


    /**
     * Sorts in place, strongest RSSI first. For each i, temp carries the strongest entry seen so
     * far along j while weaker entries are written back, then temp is stored at i. Example
     * [2,5,3]: i=0 gives [5,2,3], and i=1 moves 3 ahead of 2, giving [5,3,2].
     */
    private List<XmApSearchWifiRecvInfo> sortByRssi(List<XmApSearchWifiRecvInfo> datas) {
        if (datas == null) {
            return null;
        }

        for (int i = 0; i < datas.size(); i++) {
            XmApSearchWifiRecvInfo temp = datas.get(i);
            for (int j = i + 1; j < datas.size(); j++) {
                if (temp.getRSSI() < datas.get(j).getRSSI()) {
                    // carry the stronger one on, put the weaker one back
                    XmApSearchWifiRecvInfo stronger = datas.get(j);
                    datas.set(j, temp);
                    temp = stronger;
                }
            }
            datas.set(i, temp);
        }
        return datas;
    }

    /**
     * Ignores broadcasts until the timeout or no-network path sets connectingWifi. For a
     * connectivity change, it goes on only when the Wi-Fi network reports connected.
     */
    class WifiConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!connectingWifi) {
                return;
            }
            Logger.log("WifiConnectReceiver", "onReceive");
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (!wNetInfo.isConnected())
                    return;
                BindHelper bindHelper = new BindHelper(activity);
                String wifiName = bindHelper.getCurrentSsid();
                // When the current SSID fails WifiSsidUtils.isSelectedSsid, the receiver
                // unregisters itself and brings AddDeviceActivity back to the front.
                if (!WifiSsidUtils.isSelectedSsid(wifiName)) {
                    Logger.log("WifiConnectReceiver", "is select wifi ssid");
                    context.unregisterReceiver(wifiReceiver);
                    try {
                        Intent nintent = new Intent(activity, AddDeviceActivity.class);
                        // CLEAR_TOP with SINGLE_TOP reuses an existing AddDeviceActivity in the
                        // task and drops the activities above it, rather than stacking a new one.
                        nintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        nintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        activity.startActivity(nintent);
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    Logger.log("WifiConnectReceiver", "is not select wifi ssid");
                }
            }

        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_ap_search_wifi, container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On return from another activity, if the current SSID fails isSelectedSsid while the flow
        // is at step 6, the flow jumps to step 16 and the navigator refreshes the page.
        BindHelper bindHelper = new BindHelper(activity);
        String wifiName = bindHelper.getCurrentSsid();
        if (!WifiSsidUtils.isSelectedSsid(wifiName)) {
            if (addDeviceCallback.getFlow().step == 6) {
                addDeviceCallback.getFlow().step = 16;
                addDeviceNavigator.refreshPage();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that is not both types leaves these fields null; the exception is only printed.
        try {
            addDeviceCallback = (AddDeviceActivity) activity;
            addDeviceNavigator = (AddDeviceListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The receiver and the views are set up before the first search, which starts as soon as
        // the view exists.
        wifiReceiver = new WifiConnectReceiver();

        initViews(view);
        searchWifi();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }
}

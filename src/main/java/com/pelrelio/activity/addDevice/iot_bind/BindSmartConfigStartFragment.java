/*
 * Runs the smart-config wait screen, which gets a nearby device onto Wi-Fi and then binds it to
 * the user. The Wi-Fi password and the phone's IP are packed into bytes, and xmGenAirKissData
 * turns them and the SSID into a sequence that AirKissSender broadcasts as UDP packet lengths. At
 * the same time, BindPollThread looks up a device id by a hash of user id and SSID and binds it,
 * and BindMsgThread keeps sending manager IP, user id and domain. ProgressTimer counts down
 * through uiHandler2, and a timeout or a refused bind state opens the retry dialog. All loops
 * share the volatile stopped flag and broadcastSocket, and stopSmartConfig ends them.
 */
package com.pelrelio.activity.addDevice.iot_bind;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelrelio.R;
import com.pelrelio.activity.addDevice.AddDeviceActivity;
import com.pelrelio.activity.addDevice.AddDeviceListener;
import com.pelrelio.base.BaseFragment;
import com.pelrelio.myview.AutoFitTextView;
import com.pelrelio.widget.dialog.ConfirmListener;
import com.pelrelio.widget.dialog.DialogCancelListener;
import com.pelrelio.widget.dialog.PwInfoDialog;
import com.pelrelio.widget.progressbar.PwRoundProgressBar;
import com.xmcamera.core.model.XmBindInfo;
import com.xmcamera.core.model.XmIotBindState;

import hb.BindHelper;
import hb.BindLogger;
import hb.StringUtils;
import logging.Logger;
import p6.HashUtils;
import mb.LoopTimer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class BindSmartConfigStartFragment extends BaseFragment {
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both casts target the same activity; if one throws, the exception is printed and the
        // field for that cast, and any after it, stays null.
        try {
            activityCallback = (AddDeviceActivity) activity;
            bindCallback = (AddDeviceListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(ViewHolder.layoutId, container, false);
    }

    @Override
    public void onDestroy() {
        // Sets the shared stop flag so the sender, poll and message threads leave their loops when
        // the fragment is destroyed.
        stopSmartConfig();
        super.onDestroy();
    }

    /**
     * bindViews must run before any other method here, since every other method reads the fields
     * it sets.
     */
    private static class ViewHolder {
        public static final int layoutId = R.layout.iot_frag_smart_bind_wait;
        private ImageButton backButton;
        private ImageView titleIcon;
        private AutoFitTextView titleText;
        private RelativeLayout titleBar;
        private ImageButton moreButton;

        private PwRoundProgressBar progressBar;
        private TextView promptText;

        public void bindViews(View rootView) {
            titleBar = rootView.findViewById(R.id.vTitleAll);
            backButton = rootView.findViewById(R.id.btn_bar_back);
            titleIcon = rootView.findViewById(R.id.iv_title_icon);
            titleText = rootView.findViewById(R.id.tv_bar_title);
            moreButton = rootView.findViewById(R.id.vMore);

            progressBar = rootView.findViewById(R.id.vProgress);
            promptText = rootView.findViewById(R.id.vPrompt);
        }

        /**
         * The bar starts full at progressMax; the timer then lowers it to the remaining count,
         * e.g. 100, 99, … 0.
         */
        public void setProgressMax(int progressMax) {
            progressBar.setMax(progressMax);
            progressBar.setProgress(progressMax);
            progressBar.setReverse(true);
        }

        public void showWaitPrompt() {
            promptText.setText(R.string.wait_for_device_connect);
        }

        public void resetProgress(int progressMax) {
            setProgressMax(progressMax);
            promptText.setText(R.string.wait_for_device_connect);
        }
    }

    ViewHolder viewHolder;
    AddDeviceActivity activityCallback;
    AddDeviceListener bindCallback;
    private ProgressTimer progressTimer;
    BindHelper helper;
    XmBindInfo bindInfo;
    /**
     * Holds the int from WifiInfo.getIpAddress; it stays 0 when Wi-Fi is not connected, and
     * encodeIp then gives six bytes each equal to byteOffset.
     */
    int localIp;

    /**
     * Used both as the bar maximum and as the tick count at which ProgressTimer gives up.
     */
    private int timeoutSeconds = 100;
    /**
     * Written by the timer and reset by startSmartConfig, stopSmartConfig, the timer constructor
     * and the timeout branch.
     */
    private int elapsedSeconds = 0;

    /**
     * onTick never touches views; it posts counts and the timeout through uiHandler2, which
     * applies them on its Looper.
     */
    private class ProgressTimer extends LoopTimer {
        public ProgressTimer() {
            super(true, "BindSmartConfigStartSetTimer");
            elapsedSeconds = 0;
        }

        @Override
        public void onTick() {
            // Once any path has set stopped, the next tick halts the timer without reporting.
            if (stopped) {
                progressTimer.stopTimer();
                return;
            }
            int progressMax = timeoutSeconds;
            elapsedSeconds++;
            // Report the remaining seconds to the progress bar
            Message msg = uiHandler2.obtainMessage();
            msg.what = 1000;
            // With timeoutSeconds 100, the fifth tick sends 95, and the hundredth sends 0 and then
            // takes the timeout branch below.
            msg.arg1 = progressMax - elapsedSeconds;
            uiHandler2.sendMessage(msg);
            // Timed out: stop and offer the retry dialog
            if (elapsedSeconds >= progressMax) {
                progressTimer.stopTimer();
                elapsedSeconds = 0;
                // Message 1001 leads to showRetryDialog, which also calls stopSmartConfig.
                uiHandler2.sendEmptyMessage(1001);
            }
        }
    }

    /**
     * Needs progressTimer, viewHolder, bindInfo and localIp already set, so onViewCreated calls it
     * last; buildAirKissData runs on the calling thread before any worker starts.
     */
    void startSmartConfig() {
        elapsedSeconds = 0;
        progressTimer.startTimer(1000L, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.showWaitPrompt();
            }
        });
        int[] airKiss = buildAirKissData();
        StringBuilder sb = new StringBuilder();
        for (int i : airKiss) {
            sb.append(String.format("%d ", i));
        }
        Logger.log("1234567", sb.toString());
        new StringBuilder().append("smartConfig airkiss:").append(sb.toString());
        // Cleared before the three workers are created so that their while loops run; they all end
        // when stopSmartConfig sets it again.
        stopped = false;
        airKissSender = new AirKissSender(airKiss);
        airKissSender.start();
        pollThread = new BindPollThread();
        msgThread = new BindMsgThread();
        pollThread.start();
        msgThread.start();
    }

    String iotUuid;
    BindPollThread pollThread;
    BindMsgThread msgThread;

    class BindPollThread extends Thread {
        public BindPollThread() {
        }

        @Override
        public void run() {
            XmBindInfo bindInfo = activityCallback.getData();
            // The lookup key depends only on userId and ssid, so the poll asks for a device
            // configured with these same values.
            String md5Str = HashUtils.md5(bindInfo.userId, bindInfo.ssid);
            while (!stopped) {
                String mac = xmSystem.xmGetIotUuidBykey(md5Str);
                // An empty answer means no device has reported yet, so the thread waits a second
                // and asks again; an interrupt during sleep is printed and polling goes on until
                // stopped.
                if (!StringUtils.isNotEmpty(mac)) {
                    try {
                        sleep(1000);
                        continue;
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }
                }
                // Set before bindDevice, which passes this.iotUuid and its own parameter to
                // xmBindIotDevice, so both carry this value; notifyBindCallback reads the field as
                // well.
                iotUuid = mac;
                boolean bindSuccess = bindDevice(mac);
                // true covers both a sent bind and the states that opened the retry dialog, and
                // either ends the whole configuration; false keeps polling once a second.
                if (bindSuccess) {
                    stopSmartConfig();
                    return;
                }
                try {
                    sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    class BindMsgThread extends Thread {
        public BindMsgThread() {
        }

        @Override
        public void run() {
            new StringBuilder().append("smartConfig bind param:mBindInfo.mgrIp:").append(bindInfo.mgrIp)
                    .append(", mBindInfo.userId:").append(bindInfo.userId)
                    .append(", mBindInfo.domain:").append(bindInfo.domain);
            // Repeats the manager IP, user id and domain from the bindInfo field once a second
            // while the AirKiss broadcast runs.
            while (!stopped) {
                boolean result = xmSystem.xmSendAirkissUDPMsgToIotDevice("",
                        bindInfo.mgrIp, bindInfo.userId, bindInfo.domain);
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Returns false when the state query or the bind request yields nothing, so polling goes on
    private boolean bindDevice(String iotUuid) {
        XmIotBindState BindState = xmSystem.xmGetIotBindState(iotUuid);
        if (BindState == null) {
            return false;
        }
        new StringBuilder().append("bindIOTDevice bindState:").append(BindState.getBindState());
        // States 0 and 1 try to bind. State 2 and any other state show a message and the retry
        // dialog, and return true, so polling and configuration end.
        if (BindState.getBindState() == 0 ||
                BindState.getBindState() == 1) {
            Logger.log("BindSmartConfigStartFragmentTAG", "bindIOTDevice bindState:" + BindState.getBindState());
            // A non-null answer counts as success; the listener is posted through uiHandler2, so
            // it runs on the handler's thread and not on the poll thread.
            if (xmSystem.xmBindIotDevice(this.iotUuid, iotUuid) != null) {
                uiHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyBindCallback();
                    }
                });
            } else {
                return false;
            }
        } else if (BindState.getBindState() == 2) {
            BindLogger.showMessage(activity, "devise is already bind by others!");
            uiHandler2.sendEmptyMessage(1001);
        } else {
            new StringBuilder().append("bindIOTDevice fail! mac:").append(iotUuid).append(", bindState:")
                    .append(BindState.getBindState());
            BindLogger.showMessage(activity, "bind fail!");
            uiHandler2.sendEmptyMessage(1001);
        }
        return true;
    }

    private void notifyBindCallback() {
        bindCallback.onDeviceBound(iotUuid);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive; the
     * no-argument Handler constructor ties it to the Looper of the thread that builds the
     * fragment.
     */
    private static class UiHandler extends Handler {
        WeakReference<BindSmartConfigStartFragment> fragmentRef;

        UiHandler(BindSmartConfigStartFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages are dropped once the fragment is collected or not visible, including a
            // pending retry dialog.
            if (fragmentRef.get() == null || !fragmentRef.get().isVisible()) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    // arg1 carries the remaining count computed in ProgressTimer.
                    fragmentRef.get().viewHolder.progressBar.setProgress(msg.arg1);
                    break;
                case 1001:
                    fragmentRef.get().showRetryDialog();
                    break;
            }
        }
    }

    private UiHandler uiHandler2 = new UiHandler(this);

    private void showRetryDialog() {
        // Stops every worker first so nothing keeps broadcasting behind the dialog; confirm then
        // sets result code 3 before finishing, and cancel finishes without it.
        stopSmartConfig();
        final PwInfoDialog errInfoDialog = new PwInfoDialog(activity);
        errInfoDialog.setContent(R.string.iot_retry_with_ap);
        errInfoDialog.setCancelText(R.string.cancel, new DialogCancelListener() {
            @Override
            public void onCancel() {
                activity.finish();
                activity.afterFinish();
            }
        });
        errInfoDialog.setOkText(R.string.confirm, new ConfirmListener() {
            @Override
            public void onConfirm() {
                activity.setResult(3);
                activity.finish();
                activity.afterFinish();
            }
        });
        errInfoDialog.show();
    }

    /**
     * Read by the three worker threads and the timer; volatile so a write from one thread is seen
     * by the loops running in the others.
     */
    private volatile boolean stopped;
    private AirKissSender airKissSender;
    /**
     * Created by AirKissSender but also closed by stopSmartConfig from other threads, which makes
     * a pending send throw so the sender loop reaches its stopped check.
     */
    private DatagramSocket broadcastSocket;

    // Back button asks before leaving the network setup
    private void bindQuitButton() {
        viewHolder.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PwInfoDialog exitDialog = new PwInfoDialog(getContext());
                exitDialog.setContent(R.string.sure_to_quit_the_distribution_network);
                exitDialog.setCancelText(R.string.cancel, new DialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
                exitDialog.setOkText(R.string.confirm, new ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        stopSmartConfig();
                        activity.finish();
                    }
                });
                exitDialog.show();
            }
        });
    }

    /**
     * Called from the poll thread, the sender thread, the timeout dialog and the back button, so
     * the view reset is posted to the UI thread instead of done here.
     */
    void stopSmartConfig() {
        stopped = true;
        if (broadcastSocket != null) {
            broadcastSocket.close();
        }
        elapsedSeconds = 0;
        progressTimer.stopTimer();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewHolder.resetProgress(timeoutSeconds);
            }
        });
    }

    private class AirKissSender extends Thread {

        /**
         * Only sizes the packets; its contents are never written, and setLength requires each
         * value to lie between 0 and 512.
         */
        private final byte[] buffer = new byte[512];
        int[] airKissData;

        public AirKissSender(int[] data) {
            this.airKissData = data;
        }

        @Override
        public void run() {
            if (airKissData == null) {
                return;
            }
            if (airKissData.length == 0) {
                return;
            }
            // Closes a socket left from an earlier run before opening a new one in the shared
            // field.
            if (broadcastSocket != null) {
                try {
                    broadcastSocket.close();
                } catch (Exception e) {

                }
            }
            try {
                broadcastSocket = new DatagramSocket();
                broadcastSocket.setBroadcast(true);
            } catch (SocketException e) {
                e.printStackTrace();
                stopSmartConfig();
                return;
            }
            DatagramPacket packet = null;
            try {
                // The target defaults to the limited broadcast address and port 10000; the system
                // properties pelrelio.airkiss.host and pelrelio.airkiss.port override them.
                packet = new DatagramPacket(buffer, 0, InetAddress.getByName(System.getProperty("pelrelio.airkiss.host", "255.255.255.255")),
                        Integer.getInteger("pelrelio.airkiss.port", 10000));
            } catch (UnknownHostException e) {
                e.printStackTrace();
                stopSmartConfig();
                return;
            }

            // The whole sequence repeats until stopped, with a 4 ms pause after each packet, so
            // 200 values take at least 0.8 s a round.
            while (!stopped) {
                for (int i = 0; i < airKissData.length; i++) {
                    // Each value is sent as the length of a broadcast packet
                    try {
                        packet.setLength(airKissData[i]);
                        broadcastSocket.send(packet);
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        stopSmartConfig();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A send error ends this round only; the outer loop starts again from the
                        // first value unless stopped is set, as it is when stopSmartConfig closed
                        // the socket.
                        break;
                    }
                }
            }
            broadcastSocket.close();
        }

    }

    /**
     * Added to each byte encodeIp produces and to both header bytes in buildAirKissData.
     */
    static int byteOffset = 48;

    /**
     * Builds [1 + byteOffset, total length + byteOffset, six IP bytes, password bytes] and passes
     * it with the SSID bytes to xmGenAirKissData; for a 3-byte password the array has 11 bytes and
     * starts 49, 59. Both strings are converted with the platform default charset.
     */
    public int[] buildAirKissData() {
        new StringBuilder().append("smartConfig PwAirKissData:ssid:").append(bindInfo.ssid).append(";psw:")
                .append(bindInfo.password).append(";ip:").append(localIp);
        byte[] pwBytes = bindInfo.password.getBytes();
        byte[] ipBytes = encodeIp(localIp);
        byte[] finalBytes = new byte[2 + pwBytes.length + ipBytes.length];
        // firstChar holds the length and goes into index 1, while secondChar goes into index 0; a
        // total length of 80 or more exceeds 127 and wraps negative in the byte cast.
        byte firstChar = (byte) (finalBytes.length + byteOffset);
        byte secondChar = (byte) (1 + byteOffset);
        finalBytes[0] = secondChar;
        finalBytes[1] = firstChar;
        int index = 2;

        for (int i = 0; i < ipBytes.length; i++) {
            finalBytes[index++] = ipBytes[i];
        }
        for (int i = 0; i < pwBytes.length; i++) {
            finalBytes[index++] = pwBytes[i];
        }

        return xmSystem.xmGenAirKissData(finalBytes, bindInfo.ssid.getBytes());
    }

    // Packs the IP address into six 6-bit groups shifted by byteOffset
    public byte[] encodeIp(int ipAddr) {
        byte[] result = new byte[6];
        for (int i = 0; i < 5; i++) {
            result[i] = (byte) (((ipAddr >>> (32 - (i + 1) * 6)) & 0x3f) + byteOffset);
        }
        result[5] = (byte) ((ipAddr & 0x03) + byteOffset);
        return result;
    }

    public static BindSmartConfigStartFragment newInstance() {
        return new BindSmartConfigStartFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the view holder, timer, bindInfo and localIp must all exist before
        // startSmartConfig, which uses each of them at once.
        viewHolder = new ViewHolder();
        viewHolder.bindViews(view);
        viewHolder.resetProgress(timeoutSeconds);
        viewHolder.promptText.setText(R.string.wait_for_device_connect);
        viewHolder.moreButton.setVisibility(View.INVISIBLE);
        viewHolder.titleText.setText(R.string.add_device_set_camera);
        bindQuitButton();
        progressTimer = new ProgressTimer();
        helper = new BindHelper(activity);
        bindInfo = activityCallback.getData();

        Context context = activity.getApplicationContext();
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // localIp is read only from a connected Wi-Fi network; otherwise it keeps its default 0.
        if (info.isConnected()) {
            WifiInfo wifiInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            if (wifiInfo != null) {
                int ipAddress = wifiInfo.getIpAddress();
                localIp = ipAddress;
            }
        }
        startSmartConfig();
    }
}

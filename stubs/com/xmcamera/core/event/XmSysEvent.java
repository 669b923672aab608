// Stand-in for the camera SDK's system event distributor (not served by any registry).
package com.xmcamera.core.event;

import android.os.Handler;
import android.os.Looper;

import com.xmcamera.core.model.XmAlarm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the registered listeners and calls them on the main thread. The SDK hands this object out only
 * once its state is loaded, so an OnInitedListener gets onInited() as soon as it registers.
 */
public class XmSysEvent {

    public interface OnNativeCrashListener {
        void onNativeCrash(String crashMsg);
    }

    public interface OnInitedListener {
        void onInited();
    }

    public interface OnAlarmListener {
        void onAlarm(XmAlarm alarm);
    }

    public interface OnLogoutedListener {
        void onLogout(String userId, String reason);
    }

    public interface OnLoginedListener {
        void onLogined(String userId, String server);
    }

    public interface OnPswModifyListener {
        void onPswModify(String uid);
    }

    private final List<OnNativeCrashListener> crashListeners = new CopyOnWriteArrayList<>();
    private final List<OnInitedListener> initedListeners = new CopyOnWriteArrayList<>();
    private final List<OnAlarmListener> alarmListeners = new CopyOnWriteArrayList<>();
    private final List<OnLogoutedListener> logoutListeners = new CopyOnWriteArrayList<>();
    private final List<OnLoginedListener> loginListeners = new CopyOnWriteArrayList<>();
    private final List<OnPswModifyListener> pswListeners = new CopyOnWriteArrayList<>();

    // --- registration ---

    public void registerOnNativeCrashListener(OnNativeCrashListener l) {
        addOnce(crashListeners, l);
    }

    public void registerOnInitedListener(final OnInitedListener l) {
        if (addOnce(initedListeners, l)) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onInited();
                }
            });
        }
    }

    public void registerOnAlarmListener(OnAlarmListener l) {
        addOnce(alarmListeners, l);
    }

    public void registerOnLogoutedListener(OnLogoutedListener l) {
        addOnce(logoutListeners, l);
    }

    public void registerOnLoginedListener(OnLoginedListener l) {
        addOnce(loginListeners, l);
    }

    public void registerOnPswModifyListener(OnPswModifyListener l) {
        addOnce(pswListeners, l);
    }

    // --- delivery (used by the stand-in; fireAlarm and fireNativeCrash also by tests and runs) ---

    public void fireNativeCrash(final String crashMsg) {
        for (final OnNativeCrashListener l : crashListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onNativeCrash(crashMsg);
                }
            });
        }
    }

    public void fireAlarm(final XmAlarm alarm) {
        for (final OnAlarmListener l : alarmListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onAlarm(alarm);
                }
            });
        }
    }

    public void fireLogout(final String userId, final String reason) {
        for (final OnLogoutedListener l : logoutListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onLogout(userId, reason);
                }
            });
        }
    }

    public void fireLogined(final String userId, final String server) {
        for (final OnLoginedListener l : loginListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onLogined(userId, server);
                }
            });
        }
    }

    public void firePswModify(final String uid) {
        for (final OnPswModifyListener l : pswListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onPswModify(uid);
                }
            });
        }
    }

    private static <T> boolean addOnce(List<T> list, T l) {
        if (l == null || list.contains(l)) {
            return false;
        }
        list.add(l);
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
    // --- play area: playback finished and TF-card index packets ---

    private final List<events.OnPlaybackCompleteListener> playOverListeners = new CopyOnWriteArrayList<>();
    private final List<events.NetTfIndexListener> tfIndexListeners = new CopyOnWriteArrayList<>();

    public void registerOnPlaybackCompleteListener(events.OnPlaybackCompleteListener l) {
        addOnce(playOverListeners, l);
    }

    public void unregisterOnPlaybackCompleteListener(events.OnPlaybackCompleteListener l) {
        playOverListeners.remove(l);
    }

    public void registerOnNetTfIndexFileInfoListener(events.NetTfIndexListener l) {
        addOnce(tfIndexListeners, l);
    }

    public void unregisterOnNetTfIndexFileInfoListener(events.NetTfIndexListener l) {
        tfIndexListeners.remove(l);
    }

    public void firePlaybackComplete(final com.xmcamera.core.model.XmRemotePlayOver over) {
        for (final events.OnPlaybackCompleteListener l : playOverListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onPlaybackComplete(over);
                }
            });
        }
    }

    public void fireNetTfIndexFileInfo(final com.xmcamera.core.model.XmNetTfIndexFileInfo info) {
        for (final events.NetTfIndexListener l : tfIndexListeners) {
            post(new Runnable() {
                @Override
                public void run() {
                    l.onNetTfIndexFileInfo(info);
                }
            });
        }
    }
}

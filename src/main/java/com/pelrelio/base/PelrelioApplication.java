/*
 * Sets up the app process. attachBaseContext keeps the base context in a static field, installs
 * the push-notification callback and the crash handler, and onCreate then creates notification
 * channels, storage paths, logging and the camera SDK hooks. SDK and push setup run only when
 * AppUtils.isInProcess accepts the current process. Camera SDK events reach a shared
 * SysEventListener, and alarms are copied into database rows on a dedicated handler thread and
 * then broadcast. The instance also holds session, login-server and device-setup values that other
 * code reads and writes through getters and setters.
 */
package com.pelrelio.base;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.StrictMode;

import androidx.core.app.NotificationManagerCompat;

import com.pelrelio.R;
import com.pelrelio.db.DbManager;
import com.pelrelio.db.dao.idao.IAlarmDao;
import com.pelrelio.db.dao.idao.INewAlarmDao;
import com.pelrelio.db.model.DbXmAlarm;
import com.pelrelio.db.model.DbXmNewAlarm;
import com.pelrelio.logging.LogAdapter;
import logging.Logger;
import com.pelrelio.myutil.notification.NotificationHelper;
import com.pelrelio.myutil.push.prefs.AlarmStateStore;
import com.pelrelio.myutil.pushprefs.PushTokenStore;
import com.pelrelio.myutil.storage.StoragePaths;
import com.pelrelio.service.XmPersistentMsgDealService;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.xm.logger_lib.LogManager;
import com.xmcamera.core.event.XmSysEvent;
import com.xmcamera.core.logger.LogCallback;
import com.xmcamera.core.model.XmAlarm;
import com.xmcamera.core.sys.XmSystem;
import com.xmcamera.core.sysInterface.IXmSystem;
import com.xmcamera.utils.AppUtils;
import com.xmcamera.utils.ToastUtils;
import com.xmcamera.utils.log.XmLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class PelrelioApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null until the framework has created the
     * application.
     */
    private static PelrelioApplication instance;

    public static PelrelioApplication getInstance() {
        return instance;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    private PushManager pushManager;


    // Logs uncaught exceptions together with device info and exits the app
    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            StringWriter stackTrace = new StringWriter();
            exception.printStackTrace(new PrintWriter(stackTrace));
            // Each device value ends with a newline, so the logged text shows them on separate
            // lines before the stack trace.
            String sdkVersion = android.os.Build.VERSION.SDK_INT + "\n";
            String Model = android.os.Build.MODEL + "\n";
            Logger.log("---exception---{}","user is:" + "version code is " + sdkVersion + "Model is " + Model
                    + stackTrace.toString());

            exception.printStackTrace();

            // The process ends right after logging, so nothing else runs once a crash has been
            // reported.
            PelrelioApplication.this.exitApp();
        }
    }

    /**
     * Only logs native crashes reported by the camera SDK; unlike CrashHandler it does not end the
     * process.
     */
    public class NativeCrashListener implements XmSysEvent.OnNativeCrashListener {
        @Override
        public void onNativeCrash(String crashMsg) {
            XmLog.debug("Crash", "----" + crashMsg);
            Logger.log("--native crash catch--" ,crashMsg);
        }
    }

    /**
     * Bound to the main looper when the object is constructed; setupCrashHandler posts its nested
     * loop through it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static copy of the base context from attachBaseContext, which runs before onCreate.
     * StoragePaths.init, LogAdapter and the SDK setup read it, so it has to be set before they
     * run.
     */
    private static Context application;
    private List<Activity> activities;

    private String pushToken;
    private String pushAlias;
    private String relocateServer;

    /**
     * Dedicated looper thread; alarmHandler is bound to it in initXmSdk and runs the jobs queued
     * by handleAlarm.
     */
    HandlerThread alarmThread;
    Handler alarmHandler;
    private NativeCrashListener nativeCrashListener = new NativeCrashListener();
    private SysEventListener sysEventListener = new SysEventListener();
    private PushInitializer pushInit;

    public void exitApp() {
        System.exit(0);
    }

    private Semaphore initLock = new Semaphore(1);

    @Override
    public void onCreate() {
        super.onCreate();


        activities = new ArrayList<>();
        instance = this;

        NotificationHelper.createChannels(getApplicationContext());
        ToastUtils.setDefaultLayout(R.layout.toast_default);
        XmLog.setEnabled(false);

        // Has to run before initXmSdk, whose log paths are built from StoragePaths.getFilesDir().
        StoragePaths.init(application);
        LogManager.setAdapter(new LogAdapter(application));

        initXmSdk();

        // From API 24, a default builder sets an empty VM policy that replaces any policy set
        // before it, so no StrictMode VM checks such as file URI exposure are active.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

    }

    public void initXmSdk() {
        // Returns early in any process for which AppUtils.isInProcess is false, so the SDK hooks,
        // the alarm thread and the push objects exist only in the accepted process.
        if (!AppUtils.isInProcess(application, getPackageName())) {
            return;
        }
        XmLog.debug("bugly", "@onCreate isInProcess=");
        String logpath = StoragePaths.getFilesDir()+ File.separator + "applog.log";
        String xmLogPath = StoragePaths.getFilesDir() + File.separator + "xmcamera.log";
        Logger.initFileLog(logpath, "PwLog", true);

        IXmSystem xmSystem = XmSystem.getInstance();

        // SDK log lines go to xmcamera.log; the callback ignores them, so they are not copied into
        // the app log.
        xmSystem.xmGetLoggerConfiger().setLogPath(xmLogPath).setLogCallback(new LogCallback() {
            @Override
            public void onLog(String log) {

            }
        });

        xmSystem.xmGetSysEventDistributor().registerOnAlarmListener(sysEventListener);
        alarmThread = new HandlerThread("AlarmHandleThread");
        alarmThread.start();
        alarmHandler = new Handler(alarmThread.getLooper());


        // Once the SDK reports that it is initialised, the persistent message service is started
        // with the static context.
        xmSystem.xmGetSysEventDistributor().registerOnInitedListener(new XmSysEvent.OnInitedListener() {
            @Override
            public void onInited() {
                application.startService(new Intent(application, XmPersistentMsgDealService.class));
            }
        });

        xmSystem.xmGetSysEventDistributor().registerOnLoginedListener(sysEventListener);
        xmSystem.xmGetSysEventDistributor().registerOnPswModifyListener(sysEventListener);
        xmSystem.xmGetSysEventDistributor().registerOnLogoutedListener(sysEventListener);
        // PushManager's constructor registers a token callback, and registerAccountListeners adds
        // it as a second login and logout listener alongside sysEventListener, so both objects
        // receive every login and logout.
        pushInit = new PushInitializer(application);
        pushManager = new PushManager(application);
        pushInit.start();
        pushManager.registerAccountListeners();

        xmSystem.xmGetSysEventDistributor().registerOnInitedListener(sysEventListener);
        xmSystem.xmGetSysEventDistributor().registerOnNativeCrashListener(nativeCrashListener);

    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Stored before initPush runs, because initPush checks the process using this context.
        application = base;

        // The push callback is installed here, earlier than onCreate, and only in the process that
        // isInProcess accepts; setupCrashHandler runs in every process.
        if (AppUtils.isInProcess(base, getPackageName())) {
            initPush();
        }
        setupCrashHandler();
    }

    private void setupCrashHandler() {
        final CrashHandler handler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // The posted task runs Looper.loop() inside the main looper, so later main-thread messages
        // are dispatched by this nested loop. An exception from any of them is caught here and
        // passed to CrashHandler, which logs it and exits.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Looper.loop();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                    handler.uncaughtException(Thread.currentThread(), ex);
                }
            }
        });
    }

    public void initPush() {
        if (!AppUtils.isInProcess(application, getPackageName())) {
            return;
        }
        // XG pushes reach handleNotify through this callback; nothing is shown while
        // PushTokenStore reports that no one is logged in.
        XGPushManager.setNotifactionCallback(new XGPushNotifactionCallback() {
            @Override
            public void handleNotify(XGNotifaction xgNotifaction) {

                if (!PushTokenStore.isLoggedIn(application)) {
                    Logger.log("PwPush Not Login");
                    return;
                }
                Logger.log("PwPush Handle Notify");
                String title = xgNotifaction.getTitle() ;
                String content = xgNotifaction.getContent() ;
                String customJsonData = xgNotifaction.getCustomContent();

                // messageType stays 0 when the custom content is missing, is not JSON, or holds a
                // non-numeric messageType, because every parse error is swallowed. For example,
                // {"messageType":"3"} gives 3.
                int messageType = 0 ;
                try{
                    JSONObject jsonObject = new JSONObject(customJsonData);
                    if(!jsonObject.isNull("messageType")){
                        messageType = Integer.valueOf(jsonObject.getString("messageType"));
                    }
                    if(!jsonObject.isNull("key")){
                        String key = jsonObject.getString("key") ;
                        if(key.equals("tip")){
                        }
                    }
                }catch(Exception e){

                }

                // Nothing is posted when notifications are not allowed for the app; the push is
                // then only logged.
                if (AppUtils.isNotificationAllowed(application)) {
                    NotificationManagerCompat nm = NotificationManagerCompat.from(application);
                    Notification notification = NotificationHelper.buildNotification(getApplicationContext(),messageType,title,content) ;
                    // messageType doubles as the notification id. Cancelling and then notifying
                    // keeps one notification per type, so a new type-3 push replaces the previous
                    // type-3 one.
                    nm.cancel(messageType);
                    nm.notify(messageType, notification);
                }

            }
        });
    }

    public void handleAlarm(final XmAlarm xmAlarm) {
        // Work is queued on alarmThread, so alarms are handled one at a time in arrival order and
        // the database is not touched on the caller's thread.
        alarmHandler.post(new Runnable() {
            @Override
            public void run() {
                // A type 40 alarm also sets the session id to the alarm's camera id as a string.
                if (xmAlarm.getmAlarmType() == 40) {
                    PelrelioApplication.getInstance().setSessionId(String.valueOf(xmAlarm.getmCameraId()));
                    Logger.log("service onAlarm:" + xmAlarm.getmCameraId());
                }
                DbXmAlarm dbAlarm = new DbXmAlarm();
                dbAlarm.setAlarmCode(xmAlarm.getmAlarmCode());
                dbAlarm.setAlarmMode(xmAlarm.getmAlarmMode());
                dbAlarm.setAlarmType(xmAlarm.getmAlarmType());
                dbAlarm.setBeginTime(xmAlarm.getmBeginTime());
                dbAlarm.setEndTime(xmAlarm.getmEndTime());
                dbAlarm.setCameraId(xmAlarm.getmCameraId());
                dbAlarm.setCcid(xmAlarm.getmCcid());
                dbAlarm.setClientId(xmAlarm.getmClientId());
                dbAlarm.setDeviceId(xmAlarm.getmDeviceId());
                dbAlarm.setRecordId(xmAlarm.getmRecordId());
                dbAlarm.setTfState(xmAlarm.getmTfState());
                // Second row, for the new-alarm table, looked up later by record id; its user id
                // comes from the alarm's client id.
                DbXmNewAlarm dbNewAlarm = new DbXmNewAlarm();
                dbNewAlarm.setUserId(dbAlarm.getClientId());
                dbNewAlarm.setCameraId(dbAlarm.getCameraId());
                dbNewAlarm.setBeginTime(dbAlarm.getBeginTime());
                dbNewAlarm.setEndTime(dbAlarm.getEndTime());
                dbNewAlarm.setRecordId(dbAlarm.getRecordId());

                IAlarmDao alarmDao = DbManager.getAlarmDao(application);
                INewAlarmDao newAlarmDao = DbManager.getNewAlarmDao(application);
                // alarms of type 44 are not stored
                if (xmAlarm.getmAlarmType() != 44) {
                    alarmDao.insert(dbAlarm);
                    if (xmAlarm.getmAlarmType() == 40) {
                        // A type 40 alarm enters the new-alarm table only when no row with the
                        // same record id exists, so repeats of one recording are stored once there
                        // even though each one is still inserted into the alarm table.
                        List<DbXmNewAlarm> dbNewAlarms = newAlarmDao.queryByRecord(dbNewAlarm.getRecordId());
                        if (dbNewAlarms == null || dbNewAlarms.isEmpty()) {
                            newAlarmDao.insert(dbNewAlarm);
                        }
                    }
                }

                // These steps run for every alarm, type 44 included: the camera id is saved and a
                // NewAlarmAction broadcast carries the DbXmAlarm copy as ActionData.
                AlarmStateStore.save(application, xmAlarm.getmCameraId());
                Intent intent = new Intent("com.xm.NewAlarmAction");
                intent.putExtra("ActionData", dbAlarm);
                sendBroadcast(intent);
            }
        });
    }


    /**
     * One object serves the SDK's alarm, init, login, logout and password events; only alarms and
     * logins change state.
     */
    private class SysEventListener
            implements XmSysEvent.OnAlarmListener, XmSysEvent.OnInitedListener, XmSysEvent.OnLogoutedListener,
            XmSysEvent.OnLoginedListener, XmSysEvent.OnPswModifyListener {

        @Override
        public void onInited() {
        }

        @Override
        public void onLogined(String userId, String server) {
            // Kept for getRelocateServer; it is not cleared on logout.
            relocateServer=server;
        }

        @Override
        public void onPswModify(String uid) {
        }

        @Override
        public void onLogout(String s, String s1) {
            XmLog.debug("ActivityLife", "--------relocate---onLogouted---1------" + s1);
        }

        @Override
        public void onAlarm(XmAlarm xmAlarm) {
            PelrelioApplication.this.handleAlarm(xmAlarm);
        }
    }

    public String getRelocateServer() {
        return relocateServer;
    }

    public void runInBackground(Runnable runnable) {
        // Each call starts a new unpooled thread, and nothing limits how many run at once.
        new Thread(runnable).start();
    }

    private boolean sessionFlag;

    public boolean isSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(boolean sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    /**
     * Plain field with no synchronisation: handleAlarm writes it from alarmThread, while other
     * threads may read it.
     */
    private String sessionId;
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
    public String getSessionId() {
        return sessionId;
    }

    private int sessionState;
    public void setSessionState(int sessionState) {
        this.sessionState = sessionState;
    }
    public int getSessionState() {
        return sessionState;
    }

    /**
     * PushManager.onLogout clears this value and pushAlias.
     */
    public void setPushToken(String token) {
        this.pushToken = token;
    }

    public void setPushAlias(String alias) {
        this.pushAlias = alias;
    }

    // device list area: what the add-device and reset screens are started for
    private boolean addDevicePending;
    private String addDeviceCode;
    private boolean resetMode;
    private String resetUuid;

    public void setAddDevicePending(boolean pending) {
        addDevicePending = pending;
    }

    public void setAddDeviceCode(String code) {
        addDeviceCode = code;
    }

    public void setResetMode(boolean resetMode) {
        this.resetMode = resetMode;
    }

    public void setResetUuid(String uuid) {
        resetUuid = uuid;
    }

    // add-device area: a camera being set up again (its uuid); binds of other devices are then left out
    private boolean reconnecting;
    /**
     * Starts as an empty string, not null, so a caller can compare getReconnectingUuid without a
     * null check.
     */
    private String reconnectingUuid = "";

    public boolean isReconnecting() {
        return reconnecting;
    }

    public String getReconnectingUuid() {
        return reconnectingUuid;
    }
}

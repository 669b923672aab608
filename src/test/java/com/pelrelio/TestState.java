package com.pelrelio;

import com.xmcamera.core.sys.XmSdkManager;
import com.xmcamera.core.sys.XmSystem;

import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The SDK stand-in's state for tests: one account "demo"/"demo123" with two cameras, and sign-in.
 */
public final class TestState {
    public static final String JSON = "{\"serverCode\":\"srv-1\",\"country\":\"US\",\"accounts\":[{\"userId\":1001,"
            + "\"username\":\"demo\",\"password\":\"demo123\",\"tokenType\":1,\"devices\":["
            + "{\"cameraId\":20001,\"uuid\":\"XMC0000000000001\",\"name\":\"Front door\",\"online\":true},"
            + "{\"cameraId\":20002,\"uuid\":\"XMC0000000000002\",\"name\":\"Garage\",\"online\":false}]}]}";

    /** The AsyncTasks wait here until the test runs them (runTasks), off the main thread. */
    private static final PausedExecutorService TASKS = new PausedExecutorService();

    private TestState() {
    }

    public static void runTasks() {
        TASKS.runAll();
    }

    public static void load() {
        XmSdkManager.loadState(JSON);
    }

    public static void signIn() {
        ShadowPausedAsyncTask.overrideExecutor(TASKS);
        XmSdkManager.getInstance().xmLogin("demo", "demo123", null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Called after each test: the next test's application meets a fresh SDK object, no device monitor of the
     * last run (the registry is static).
     */
    public static void reset() {
        XmSystem.reset();
        monitor.MonitorRegistry.remove("TAG_DEV_MONITOR");
    }
}

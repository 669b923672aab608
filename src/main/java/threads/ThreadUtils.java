package threads;

/**
 * Runs work off the UI thread.
 */
public class ThreadUtils {

    public static void execute(Runnable r) {
        new Thread(r).start();
    }

    /** Runs the thread's work on a fresh thread, so the same Thread object can be "started" again. */
    public static void startThread(Thread t) {
        new Thread(t, t.getName()).start();
    }
}

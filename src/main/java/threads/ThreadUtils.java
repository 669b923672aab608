package threads;


import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** Work off the main thread, on one shared pool (post too). */
public class ThreadUtils {
    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static class Task {
        private final Future<?> future;

        Task(Future<?> future) {
            this.future = future;
        }

        public boolean isDone() {
            return future.isDone();
        }
    }

    public static Task execute(Runnable r) {
        return new Task(pool.submit(r));
    }

    public static void run(Runnable r) {
        pool.execute(r);
    }

    public static void runInBackground(Runnable r) {
        pool.execute(r);
    }

    public static void post(Runnable r) {
        pool.execute(r);
    }

    /** Runs the thread's work on a fresh thread, so a screen can "start" the same Thread object again on resume. */
    public static void startThread(Thread t) {
        new Thread(t, t.getName()).start();
    }

}

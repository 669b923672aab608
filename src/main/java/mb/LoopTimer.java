package mb;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A timer that calls doInTask (by default onTick) every period on its own thread; it can be started
 * again after stop.
 */
public class LoopTimer {
    private final boolean daemon;
    private final String name;
    private Timer timer;

    public LoopTimer(boolean daemon, String name) {
        this.daemon = daemon;
        this.name = name;
    }

    public void doInTask() {
        onTick();
    }

    public void onTick() {
    }

    /** Every periodMs when repeat, else once after periodMs. */
    public synchronized void start(long periodMs, boolean repeat) {
        stop();
        timer = new Timer(name, daemon);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                doInTask();
            }
        };
        if (repeat) {
            timer.schedule(task, periodMs, periodMs);
        } else {
            timer.schedule(task, periodMs);
        }
    }

    public void startLoop(long periodMs, boolean repeat) {
        start(periodMs, repeat);
    }

    public void startTimer(long periodMs, boolean repeat) {
        start(periodMs, repeat);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void stopLoop() {
        stop();
    }

    public void stopTimer() {
        stop();
    }
}

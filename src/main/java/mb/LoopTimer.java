package mb;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A named timer on its own thread: start(period, repeat) runs doInTask after the period, and then every period
 * while repeat is true, until stop(). doInTask calls onTick unless a subclass overrides it.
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

    public void schedule(long periodMs, boolean repeat) {
        start(periodMs, repeat);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void cancel() {
        stop();
    }

    // add-device area: the bind screens' names for the same start and stop
    public void startLoop(long periodMs, boolean repeat) {
        start(periodMs, repeat);
    }

    public void startTimer(long periodMs, boolean repeat) {
        start(periodMs, repeat);
    }

    public void stopLoop() {
        stop();
    }

    public void stopTimer() {
        stop();
    }
}

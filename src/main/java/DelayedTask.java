/*
 * Fires a listener's onTimer once, at startTime plus delay milliseconds, on a Timer kept in a
 * static field shared by all tasks; schedule builds and queues the task, and the Timer thread
 * calls run.
 */
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    private static Timer timer = new Timer();
    private TimerListener target;
    private int delay;

    public DelayedTask(TimerListener target, int delay) {
        this.target = target;
        this.delay = delay;
    }

    public static DelayedTask schedule(long startTime, TimerListener target, int delay) {
        DelayedTask task = new DelayedTask(target, delay);
        try {
            if (timer == null) {
                timer = new Timer();
            }
            timer.schedule(task, new Date(startTime + delay));
        } catch (Exception e) {
            // A cancelled Timer rejects new tasks, so any failure replaces the shared Timer and
            // queues the task again.
            timer = null;
            timer = new Timer();
            timer.schedule(task, new Date(startTime + delay));
        }
        return task;
    }

    public final void run() {
        target.onTimer();
    }
}

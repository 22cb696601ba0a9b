// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.scheduler;

/** One scheduled run or repeat; the scheduler runs it on server ticks until it is cancelled. */
public class BukkitTask {
    final Runnable body;
    final long period;
    long nextRun;
    private boolean cancelled;

    BukkitTask(Runnable body, long nextRun, long period) {
        this.body = body;
        this.nextRun = nextRun;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.scheduler;

import java.util.logging.Level;
import org.bukkit.plugin.java.JavaPlugin;

/** A task the scheduler runs at a tick, once or every period ticks, until cancelled. */
public class BukkitTask implements Runnable {
    final JavaPlugin plugin;
    final Runnable task;
    final boolean async;
    final long period;
    long due;
    private volatile boolean cancelled;

    BukkitTask(JavaPlugin plugin, Runnable task, boolean async, long period) {
        this.plugin = plugin;
        this.task = task;
        this.async = async;
        this.period = period;
    }

    @Override
    public void run() {
        try {
            task.run();
        } catch (RuntimeException | Error e) {
            java.util.logging.Logger.getLogger(plugin != null ? plugin.getName() : "Server").log(Level.SEVERE, "Task failed", e);
        }
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}

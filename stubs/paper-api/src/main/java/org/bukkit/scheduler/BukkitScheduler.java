// Stand-in for Paper's API (stubs/paper-api), written for this project; not Paper's code.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The server thread ticks 20 times a second and runs the tasks due at each tick; asynchronous
 * tasks are handed to a pool at their tick. Delays and periods count ticks.
 */
public class BukkitScheduler {
    private final PriorityQueue<BukkitTask> queue = new PriorityQueue<>(Comparator.comparingLong(task -> task.due));
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Thread thread = new Thread(this::loop, "Server thread");
    private volatile boolean running = true;
    private volatile long sprint;
    private long tick;

    public BukkitScheduler() {
        thread.start();
    }

    private void loop() {
        while (running) {
            List<BukkitTask> due = new ArrayList<>();
            synchronized (this) {
                tick++;
                while (!queue.isEmpty() && queue.peek().due <= tick) due.add(queue.poll());
            }
            for (BukkitTask task : due) {
                if (task.isCancelled()) continue;
                if (task.async) pool.execute(task);
                else task.run();
                if (task.period > 0) schedule(task, task.period);
            }
            if (sprint > 0) sprint--;
            else LockSupport.parkNanos(50_000_000L);
        }
    }

    private synchronized BukkitTask schedule(BukkitTask task, long delay) {
        task.due = tick + Math.max(1, delay);
        queue.add(task);
        return task;
    }

    private BukkitTask schedule(JavaPlugin plugin, Runnable runnable, boolean async, long delay, long period) {
        if (plugin != null && !plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
        return schedule(new BukkitTask(plugin, runnable, async, period), delay);
    }

    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(plugin, task, false, 0, 0);
    }

    public BukkitTask runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, false, delay, 0);
    }

    public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        return schedule(plugin, task, true, 0, 0);
    }

    public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, true, delay, Math.max(1, period));
    }

    public synchronized void cancelTasks(JavaPlugin plugin) {
        queue.stream().filter(task -> task.plugin == plugin).forEach(BukkitTask::cancel);
    }

    /** Runs the next ticks without waiting between them, as the vanilla "tick sprint" command does. */
    public void sprint(long ticks) {
        sprint = ticks;
        while (sprint > 0) LockSupport.parkNanos(1_000_000L);
    }

    /** Stops ticking and waits for running asynchronous tasks to end. */
    public void shutdown() throws InterruptedException {
        running = false;
        thread.join();
        pool.shutdown();
        pool.awaitTermination(10, TimeUnit.SECONDS);
    }
}

// Stand-in for the Bukkit API (not served): runs async tasks in order on one background thread; timers count 50 ms ticks.
package org.bukkit.scheduler;

import java.util.concurrent.*;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
	private int pending;

	public BukkitTask runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
		synchronized (this) { pending++; }
		Future<?> f = thread.submit(() -> { run(task); done(); });
		return () -> { if (f.cancel(false)) done(); };
	}

	public BukkitTask runTaskTimerAsynchronously(JavaPlugin plugin, Runnable task, long delay, long period) {
		Future<?> f = thread.scheduleAtFixedRate(() -> run(task), delay * 50, period * 50, TimeUnit.MILLISECONDS);
		return () -> f.cancel(false);
	}

	// Waits until the async tasks, and those they started, have run; timers aside.
	public synchronized void await() {
		try {
			while (pending > 0) wait();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	// Lets the async tasks finish, cancels the timers and ends the thread.
	public void shutdown() {
		await();
		thread.shutdown();
		try {
			thread.awaitTermination(1, TimeUnit.MINUTES);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private synchronized void done() {
		pending--;
		notifyAll();
	}

	private static void run(Runnable task) {
		try {
			task.run();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

/*
 * Shares one cached thread pool for all background work: idle threads are reused and new ones made
 * as needed.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread. */
public abstract class BackgroundExecutor {

	/**
	 * Tasks run in parallel in no set order, and the pool is never shut down.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}

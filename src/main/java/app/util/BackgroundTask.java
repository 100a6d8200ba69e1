/*
 * Runs a subclass's process on a new thread, allowing only one run at a time through the running
 * flag.
 */
package app.util;

/** Work that runs on its own thread, one run at a time. */
public abstract class BackgroundTask {

	private volatile boolean running = false;

	/** Does the work on the worker thread; data is what start was given. */
	public abstract void process(Object data);

	public boolean isRunning() {
		return running;
	}

	/** Starts process(data) on a new thread. Returns false, starting nothing, while a run is going. */
	public boolean start(final Object data) {
		synchronized (this) {
			// The check and the set happen under one lock, so two simultaneous start calls cannot
			// both begin a run.
			if (running) return false;
			running = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					process(data);
				} finally {
					// Cleared in finally, so a run that throws still frees the task for the next
					// start; being volatile, the reset is seen by isRunning on other threads.
					running = false;
				}
			}
		}).start();
		return true;
	}
}

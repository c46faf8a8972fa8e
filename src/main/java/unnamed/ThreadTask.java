package unnamed;

import java.util.TimerTask;

public class ThreadTask extends TimerTask {
	public final Thread thread;

	public ThreadTask(Thread thread) {
		this.thread = thread;
	}

	/**
	 * Calls run() directly, so the work happens on the Timer's thread.
	 */
	public final void run() {
		thread.run();
	}
}

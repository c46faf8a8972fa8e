package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public class ThreadTask extends TimerTask {
	public final Thread thread;
	public final Timer timer;

	public ThreadTask(Thread thread, Timer timer) {
		this.thread = thread;
		this.timer = timer;
	}

	/**
	 * Calls run() directly, so the work happens on the Timer's thread, then ends that thread.
	 */
	public final void run() {
		thread.run();
		timer.cancel();
	}
}

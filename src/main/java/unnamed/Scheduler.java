package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Command;

public class Scheduler {
	public static KeyCanvas canvas;
	public static int LEFT_KEY = 2;
	public static int RIGHT_KEY = 1;
	public static Command leftCommand;
	public static Command rightCommand;
	
	static {
		new CommandCanvas(null);
	}

	/**
	 * Each call creates a new Timer that calls the thread's run() once after 10 ms, and is cancelled
	 * when run() returns. The thread itself is never started.
	 */
	public static void scheduleThread(Thread thread) {
		Timer timer = new Timer();
		timer.schedule(new ThreadTask(thread, timer), 10L);
	}
}

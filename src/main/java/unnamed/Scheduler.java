package unnamed;

import java.util.Hashtable;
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
		new Hashtable();
		new Hashtable();
	}

	/**
	 * Each call creates a new Timer that calls the thread's run() once after 10 ms. The thread
	 * itself is never started.
	 */
	public static void scheduleThread(Thread thread) {
		new Timer().schedule(new ThreadTask(thread), 10L);
	}
}

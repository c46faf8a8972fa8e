package unnamed;

public class KeyPulser implements Runnable {
	public KeyPulser(CommandCanvas handler) {
	}

	// presses and releases the soft key chosen by the last command
	public final void run() {
		KeyCanvas gameCanvas = Scheduler.canvas;
		// A value of 1 presses -6 and a value of 2 presses -7, each held for 200 ms. Other values
		// do nothing. Scheduler.canvas must already be set.
		if (CommandCanvas.pendingKey == 1) {
			gameCanvas.pressKey(-6);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.releaseKey(-6);
		} else if (CommandCanvas.pendingKey == 2) {
			gameCanvas.pressKey(-7);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.releaseKey(-7);
		}
	}
}

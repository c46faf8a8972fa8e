package unnamed;

public class KeyPulser implements Runnable {
	public KeyPulser(CommandCanvas handler) {
	}

	// presses and releases the soft key chosen by the last command
	public final void run() {
		KeyCanvas gameCanvas = Scheduler.canvas;
		// A value of 1 presses KEY_SOFT_LEFT and a value of 2 presses KEY_SOFT_RIGHT, each held for
		// 200 ms. Other values do nothing. Scheduler.canvas must already be set.
		if (CommandCanvas.pendingKey == 1) {
			gameCanvas.pressKey(KeyCanvas.KEY_SOFT_LEFT);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.releaseKey(KeyCanvas.KEY_SOFT_LEFT);
		} else if (CommandCanvas.pendingKey == 2) {
			gameCanvas.pressKey(KeyCanvas.KEY_SOFT_RIGHT);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			gameCanvas.releaseKey(KeyCanvas.KEY_SOFT_RIGHT);
		}
	}
}

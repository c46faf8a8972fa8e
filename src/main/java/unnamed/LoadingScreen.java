/*
 * Shows a black screen with text entry 46 and a red bar for the static progress value, which
 * loadStrings raises by 10 and showMenu waits to see reach 100. A repaint loop, started through
 * Scheduler and continued by Display.callSerially, repaints only when progress changed and ends
 * once repaintThread is null. As a Pausable it becomes main.pausedScreen on showNotify, and its
 * show and hide handlers compare main's timestamps with MIN_INTERVAL.
 */
package unnamed;

import ZalraTix.main;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends KeyCanvas implements Runnable, Pausable {
	public Thread repaintThread;
	public main game;
	public static int lastDrawnProgress = -1;
	public static int progress = 0;
	public Display display;
	public boolean forceHide = false;

	public LoadingScreen(main game) {
		this.game = game;
		display = Display.getDisplay(game);
	}

	public final void onSoftKey(int softKey) {
	}

	public final void drawScreen(Graphics graphics) {
		graphics.setColor(0);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		if (Resources.texts != null && (Resources.texts[46] != null || Resources.texts[47] != null)) {
			graphics.setColor(0xFFFFFF);
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
			int fontHeight = graphics.getFont().getHeight();
			if (Resources.texts != null && Resources.texts[46] != null) {
				drawWrappedText(graphics, Resources.texts[46], getWidth() >> 1,
						(getHeight() >> 1) - fontHeight, Graphics.HCENTER | Graphics.TOP);
			}
			// progress bar frame, then the filled part
			graphics.fillRect(getWidth() * 36 / 176, getHeight() * 148 / 208, getWidth() * 104 / 176,
					getHeight() * 14 / 208);
			graphics.setColor(0xFF0000);
			graphics.fillRect(getWidth() * 38 / 176, getHeight() * 150 / 208, 100 * progress / 100 * getWidth() / 176,
					getHeight() * 10 / 208);
		}
	}

	public final void startRepaint() {
		repaintThread = new Thread(this);
		Scheduler.scheduleThread(repaintThread);
	}

	public final void stopRepaint() {
		repaintThread = null;
		System.gc();
	}

	public final void run() {
		if (repaintThread == null) {
			return;
		}
		if (lastDrawnProgress != progress) {
			lastDrawnProgress = progress;
			repaint();
			serviceRepaints();
		}
		// callSerially queues this run again after pending paints, keeping the loop going without
		// a dedicated thread.
		display.callSerially(this);
	}

	public final void paint(Graphics graphics) {
		long currentTime = GameClock.elapsedTime();
		// a gap of more than a second between paints counts as paused time
		if (GameClock.lastPaintTime != 0L) {
			long gap = currentTime - GameClock.lastPaintTime;
			if (gap > 1000L) {
				// For example, paints at 10 000 and 12 500 ms add 2 500 ms, which elapsedTime then
				// leaves out.
				GameClock.totalPausedTime += gap;
			}
		}
		GameClock.lastPaintTime = currentTime;
		drawScreen(graphics);
	}

	public final void showNotify() {
		main.pausedScreen = this;
		if (System.currentTimeMillis() - main.lastStartTime < main.MIN_INTERVAL) {
			return;
		}
		main.lastShowTime = System.currentTimeMillis();

		// A show more than MIN_INTERVAL after the last switchDisplay forces hideNotify's
		// stopRepaint branch, clearing repaintThread before startRepaint sets a new one.
		if (System.currentTimeMillis() - main.lastSwitchTime >= main.MIN_INTERVAL && main.autoPause) {
			forceHide = true;
			hideNotify();
			forceHide = false;
		}
		startRepaint();
	}

	public final void hideNotify() {

		if (System.currentTimeMillis() - main.lastPauseTime < main.MIN_INTERVAL) {
			return;
		}
		main.lastHideTime = System.currentTimeMillis();
		
		boolean displaySwitchTriggered = (main.previousDisplayable == this &&
				 System.currentTimeMillis() - main.lastSwitchTime < main.MIN_INTERVAL);
		if (displaySwitchTriggered ||
				!main.autoPause ||
				main.autoPause && forceHide) {
			stopRepaint();
		}
	}

	public final void onResume() {
		showNotify();
	}

	public final void onPause() {
		hideNotify();
	}

	public final void KEYPRESSED(int keyCode) {
		onSoftKey(translateKey(keyCode));
	}

	public final int translateKey(int keyCode) {
		switch (keyCode) {
			case KEY_FIRE:
				// main.mapKeyCode turns -10 back into KEY_FIRE.
				return -10;
			default:
				break;
		}
		return keyCode;
	}
}

/*
 * Gives a clock without paused time: elapsedTime subtracts totalPausedTime, which
 * LoadingScreen.paint increases.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class GameClock {
	public static long lastPaintTime = 0L;
	public static long totalPausedTime = 0L;

	public static long elapsedTime() {
		return System.currentTimeMillis() - totalPausedTime;
	}

	public static RegionPainter wrapGraphics(Graphics graphics) {
		return new RegionPainter(graphics);
	}
}

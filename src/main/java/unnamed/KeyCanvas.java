/*
 * Base canvas that switches to full-screen mode and defines the negative key codes used across the
 * game. pressKey and releaseKey let other classes inject key events, as KeyPulser does for soft
 * keys. drawWrappedText breaks text at spaces so each line fits the canvas width.
 */
package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class KeyCanvas extends FullCn implements CommandListener {
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_DOWN = -2;
	public static final int KEY_UP = -1;
	public static final int KEY_FIRE = -5;
	public static final int KEY_SOFT_LEFT = -6;
	public static final int KEY_SOFT_RIGHT = -7;

	public KeyCanvas() {
		setFullScreenMode(true);
	}

	public final void pressKey(int code) {
		KEYPRESSED(code);
	}

	public final void releaseKey(int code) {
		KEYRELEASED(code);
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	// draws the text word-wrapped to the screen width and returns the y below the last line
	public final int drawWrappedText(Graphics graphics, String text, int x, int y, int anchor) {
		int dx = 0;
		int j = 0, k = 0;
		int maxWidth = getWidth();
		Font font = graphics.getFont();
		int lineHeight = font.getHeight();
		int textLength = text.length();
		char[] characters = new char[textLength];
		text.getChars(0, textLength, characters, 0);
		// HCENTER resets x to 0, so lines may use the full width and are drawn at its middle.
		if ((anchor & Graphics.HCENTER) > 0) {
			x = 0;
			dx = 0;
		} else {
			dx = x;
		}

		int lineStart = 0;
		do {
			int wordLength = 0;
			// Collects one word plus its trailing space, leaving k at the word's start and j just
			// past the space.
			for (k = j; j < textLength; j++) {
				char c = characters[j];
				if (c == ' ') {
					wordLength += font.charWidth(c);
					j++;
					break;
				}
				wordLength += font.charWidth(c);
			}

			// A word that would overflow goes to the next line by resetting j to k, and the last
			// word flushes the line; at width 50 with 10-pixel chars, "aa bb cc" draws "aa " then
			// "bb cc".
			if (dx + wordLength > maxWidth || j == textLength) {
				if (dx + wordLength > maxWidth) {
					j = k;
				}
				if ((anchor & Graphics.HCENTER) > 0) {
					graphics.drawChars(characters, lineStart, j - lineStart, getWidth() >> 1, y, anchor);
				} else {
					graphics.drawChars(characters, lineStart, j - lineStart, x, y, anchor);
				}
				y += lineHeight;
				dx = x;
				lineStart = j;
			} else {
				dx += wordLength;
			}
		} while (j < textLength);

		return y;
	}
}

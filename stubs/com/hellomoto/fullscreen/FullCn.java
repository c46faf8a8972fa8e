/*
 * Stand-in for the handset maker's full-screen canvas class, which no package registry serves.
 * It is a plain MIDP Canvas that hands the host's key presses and releases to KEYPRESSED and
 * KEYRELEASED, and gives subclasses an empty paint.
 */
package com.hellomoto.fullscreen;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class FullCn extends Canvas {
	public void paint(Graphics g) {
	}

	public void KEYPRESSED(int keyCode) {
	}

	public void KEYRELEASED(int keyCode) {
	}

	protected void keyPressed(int keyCode) {
		KEYPRESSED(keyCode);
	}

	protected void keyReleased(int keyCode) {
		KEYRELEASED(keyCode);
	}
}

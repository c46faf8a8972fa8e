package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Full-screen canvas. Its key constants match the negative codes returned by mapKeyCode, and
 * pressKey/releaseKey feed synthetic events into KEYPRESSED/KEYRELEASED.
 */
public class KeyCanvas extends FullCn implements CommandListener {
	public static final int KEY_LEFT = -3;
	public static final int KEY_RIGHT = -4;
	public static final int KEY_DOWN = -2;
	public static final int KEY_UP = -1;
	public static final int KEY_FIRE = -5;
	public static final int KEY_NUM9 = -6;
	public static final int KEY_NUM7 = -7;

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
}

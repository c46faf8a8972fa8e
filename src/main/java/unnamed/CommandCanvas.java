package unnamed;

import com.hellomoto.fullscreen.FullCn;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class CommandCanvas extends FullCn implements CommandListener {
	private CommandCanvas() {
	}

	public CommandCanvas(ThreadTask task) {
		this();
	}

	public final void paint(Graphics g) {
	}

	/**
	 * The left command sends LEFT_KEY (2) and the right command sends RIGHT_KEY (1). KeyPulser
	 * turns these into KEY_SOFT_RIGHT and KEY_SOFT_LEFT. Other commands are ignored.
	 */
	public final synchronized void commandAction(Command command, Displayable displayable) {
		try {
			if (command == Scheduler.leftCommand) {
				sendKey(Scheduler.LEFT_KEY);
				return;
			}
			if (command == Scheduler.rightCommand) {
				sendKey(Scheduler.RIGHT_KEY);
				return;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * pendingKey is static and is read later by the new thread, so a second command arriving
	 * before then replaces the key.
	 */
	public final void sendKey(int key) {
		pendingKey = key;
		Thread pulser = new Thread(new KeyPulser(this));
		pulser.start();
	}

	public static int pendingKey;
}
